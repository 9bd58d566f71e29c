/*
 * Lets a Lockable actor freeze its visibility and color. While locked, setVisible and setColor
 * only record the requested values, and unlocking applies the last recorded ones to the actor.
 */
package com.torromex.animarium.view;

import com.badlogic.gdx.graphics.Color;

public class LockMixin {

    private Color lastColor;
    private boolean lastVisible;
    private boolean lock;

    private Lockable actor;

    private Color tempColor = new Color();

    public LockMixin(Lockable actor) {
        this.actor = actor;
    }

    public void setVisible(boolean visible) {
        if (lock)
            lastVisible = visible;
        else
            actor.setRealVisible(visible);
    }

    public void setColor(Color color) {
        if (lock)
            lastColor.set(color);
        else
            actor.setRealColor(color);
    }

    /**
     * A call with the current lock state is ignored, so locking twice does not overwrite the saved
     * values.
     */
    public void setLock(boolean lock) {
        if (lock != this.lock) {
            this.lock = lock;

            if (lock) {
                lastVisible = actor.isVisible();
                lastColor = new Color(actor.getRealColor());
            } else {
                actor.setRealVisible(lastVisible);
                actor.setRealColor(lastColor);
            }
        }
    }

    public Color getColor() {
        Color res;
        // While locked, a copy is returned in the reused tempColor, so callers cannot change the
        // real color and must not keep the instance.
        if (lock) {
            tempColor.set(actor.getRealColor());
            res = tempColor;
        } else {
            res = actor.getRealColor();
        }
        return res;
    }

}
