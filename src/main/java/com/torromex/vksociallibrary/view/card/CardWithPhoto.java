/*
 * RecyclerView view holder that looks up the photo ImageView once and exposes its current height
 * for sizing photo downloads.
 */
package com.torromex.vksociallibrary.view.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torromex.vksociallibrary.R;

public class CardWithPhoto extends RecyclerView.ViewHolder {

    protected ImageView photo;

    public CardWithPhoto(View itemView) {
        super(itemView);

        photo = (ImageView) itemView.findViewById(R.id.photo);
    }

    public int getPhotoImageViewHeightWidth() {
        return photo.getHeight();
    }
}
