/*
 * Binds one row of a friends-in-app list: a numbered name, a circular photo and an optional info
 * text inside a card layout. setType resets the card to a white background with a placeholder
 * circle photo and shows the info text only for INFO. setUser then fills in the rank and name,
 * highlights the signed-in user's own row and starts the photo download.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;

public class CardFriendInApp extends CardWithPhoto {

    private static final String LOG_TAG = CardGroup.class.getSimpleName();
    private TextView name;
    private TextView status;
    private TextView textInfo;
    private RelativeLayout cardLayout;
    private User user;

    public CardFriendInApp(View itemView){
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.name);
        status = (TextView) itemView.findViewById(R.id.status);
        textInfo = (TextView) itemView.findViewById(R.id.info);
        cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_layout);
    }

    /**
     * Resets state that a recycled holder may still carry from an earlier user, including the
     * highlight color that setUser sets.
     */
    public void setType(Type type){
        cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
        textInfo.setVisibility(type == Type.INFO ? View.VISIBLE : View.GONE);

        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
    }

    public void setUser(int position, final User user){
        this.user = user ;
        // The rank is one-based: position 0 gives "1. " and position 9 gives "10. ".
        String nameView = Integer.toString(position + 1);
        nameView += ". ";

        // The row is tinted and prefixed with the i_am string only when the id equals the current
        // user's id; otherwise the background stays as setType left it.
        if (user.getId() == VkSocialManager.getInstance().getCurrentUser().getId()){
            cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
            String iAm = photo.getContext().getString(R.string.i_am) + " ";

            nameView += iAm;
        }

        name.setText(nameView + " "+ user.getFirstName() + " " + user.getLastName());

        // The photo size is taken from the view's current height, which Android reports as 0
        // before the view has been laid out.
        DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(photo.getHeight()), photo);
    }


    public enum Type
    {
        USER, INFO
    }
}
