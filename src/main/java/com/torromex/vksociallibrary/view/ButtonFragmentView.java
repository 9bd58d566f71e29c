/*
 * A compound view that inflates button_fragment into itself and shows an image with a caption,
 * either selected or not. It keeps two copies of the caption. select(true) shows the selector and
 * the text_select copy and hides the plain one, and select(false) does the reverse. setText writes
 * both copies so they stay the same whichever one is showing.
 */
package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;

public class ButtonFragmentView extends RelativeLayout {

    private ImageView image;
    private TextView text, textSelect;
    private View selector;

    public ButtonFragmentView(Context context) {
        this(context, null);
    }

    public ButtonFragmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The view starts unselected: the selector is INVISIBLE, so it
     * still takes up layout space, and text_select is GONE.
     */
    public ButtonFragmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.button_fragment, this);
        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        textSelect = (TextView) findViewById(R.id.text_select);
        selector = findViewById(R.id.selector);
        selector.setVisibility(INVISIBLE);
        textSelect.setVisibility(GONE);
    }

    public void setText(String text) {
        this.text.setText(text);
        textSelect.setText(text);
    }

    public void setImageId(@DrawableRes int drawableId) {
        image.setImageResource(drawableId);
    }

    public void select(boolean select) {
        selector.setVisibility(select ? VISIBLE : INVISIBLE);
        textSelect.setVisibility(select ? VISIBLE : GONE);
        // The plain caption is GONE, not just invisible, while selected, so only one caption takes
        // up space at a time.
        text.setVisibility(select ? GONE : VISIBLE);
    }

}
