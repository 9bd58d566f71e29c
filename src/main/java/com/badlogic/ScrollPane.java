package com.badlogic;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * libGDX's scroll pane whose clipping can be switched off, so children may draw outside its
 * bounds.
 */
public class ScrollPane extends com.badlogic.gdx.scenes.scene2d.ui.ScrollPane {

    private boolean scissorsEnable = true;

    public ScrollPane(Actor widget) {
        super(widget);
    }

    public void setScissorsEnable(boolean enable) {
        scissorsEnable = enable;
    }

    @Override
    public boolean clipBegin(float x, float y, float width, float height) {
        return !scissorsEnable || super.clipBegin(x, y, width, height);
    }

    @Override
    public void clipEnd() {
        if (scissorsEnable) {
            super.clipEnd();
        }
    }
}
