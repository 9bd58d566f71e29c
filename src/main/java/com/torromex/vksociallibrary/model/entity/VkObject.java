/*
 * Serves as the base for VK entities that carry an id and photo URLs in three sizes. Jackson fills
 * these from the API fields "id", "photo_50", "photo_100" and "photo_200", and a copy constructor
 * duplicates them field by field. `getUrlPhoto` chooses which stored URL fits a requested pixel
 * size.
 */
package com.torromex.vksociallibrary.model.entity;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class VkObject {

    protected long id;
    protected String urlPhoto50;
    protected String urlPhoto100;
    protected String urlPhoto200;

    @JsonCreator
    public VkObject(@JsonProperty("id") long id, @JsonProperty("photo_50") String urlPhoto50,
                    @JsonProperty("photo_100") String urlPhoto100, @JsonProperty("photo_200") String urlPhoto200) {
        this.id = id;
        this.urlPhoto50 = urlPhoto50;
        this.urlPhoto100 = urlPhoto100;
        this.urlPhoto200 = urlPhoto200;
    }

    /**
     * Copies the id and URL references; the strings themselves are shared.
     */
    public VkObject(@NonNull VkObject vkObject) {
        this.id = vkObject.id;
        this.urlPhoto50 = vkObject.urlPhoto50;
        this.urlPhoto100 = vkObject.urlPhoto100;
        this.urlPhoto200 = vkObject.urlPhoto200;
    }


    public long getId() {
        return id;
    }

    public String getUrlPhoto50() {
        return urlPhoto50;
    }

    public String getUrlPhoto100() {
        return urlPhoto100;
    }

    public String getUrlPhoto200() {
        return urlPhoto200;
    }

    /**
     * Метод возвращает подложку для изображения
     * Имеет 3 фиксированных размера: 50,100,200, но можно выставлять любой размер он округлится до
     * ближайшего сверху фиксированного.
     *
     * @param widthHeightImage длина в пикселях одной стороны изображения
     * @return url на изображении
     */
    public String getUrlPhoto(int widthHeightImage) {
        // The smallest size that is not below the request wins, e.g. 75 gives the 100 URL and 150
        // the 200 URL; zero or negative sizes give 50 and anything over 200 still gives 200.
        if (widthHeightImage <= 50)
            return getUrlPhoto50();
        if (widthHeightImage <= 100)
            return getUrlPhoto100();
        return getUrlPhoto200();
    }
}
