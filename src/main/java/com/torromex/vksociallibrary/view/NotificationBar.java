package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;

/**
 * The bar FragmentGeneral slides over its top bar to report the result of an invite, a join or a
 * wall post.
 */
public class NotificationBar extends TextView {

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text on the success or the failure colour.
     */
    public void setState(boolean success, String text) {
        setText(text);
        setBackgroundColor(getResources().getColor(success ? R.color.notification_success
                : R.color.notification_fail));
    }
}
