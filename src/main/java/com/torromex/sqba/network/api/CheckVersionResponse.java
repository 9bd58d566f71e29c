/*
 * Holds the parsed reply of a checkVersion call: Jackson fills the top-level fields from the JSON
 * keys named in the annotations and skips unknown keys, while the nested Response carries the
 * payload and offers a copy constructor.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to parse response of user checkVersion method
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersionResponse {

    @JsonProperty("action")
    public String action;

    @JsonProperty("response")
    public Response response;

    /**
     * Stays 0 when the key is absent, because it is a primitive int.
     */
    @JsonProperty("error_code")
    public int errorCode;

    @JsonProperty("error_message")
    public String errorMessage;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * These public fields have no annotations, so Jackson binds them by their own names and
         * the JSON keys must match exactly.
         */
        public boolean needAppInfo;
        public FilesInfo filesInfo;
        public List<BannersInfo> bannersInfoList;
        public long unixtime;

        public Response() {}
        /**
         * Copy constructor.
         * @param copy other Response object
         */
        public Response(Response copy) {
            needAppInfo = copy.needAppInfo;
            if (copy.filesInfo != null) filesInfo = new FilesInfo(copy.filesInfo);
            // A null list stays null; otherwise a new list is built, but it holds the same
            // BannersInfo objects as the source.
            if (copy.bannersInfoList != null) {
                bannersInfoList = new ArrayList<>();
                for (BannersInfo banner : copy.bannersInfoList) {
                    bannersInfoList.add(banner);
                }
            }
            unixtime = copy.unixtime;
        }
    }
}
