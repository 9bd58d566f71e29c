/*
 * Actor operations that LockMixin needs, including real setters that bypass locking.
 */
package com.torromex.animarium.view;

import com.badlogic.gdx.graphics.Color;

public interface Lockable {

    Color getRealColor();
    Color getColor();
    boolean isVisible();
    void setRealColor(Color color);
    void setRealVisible(boolean visible);
    void setLock(boolean lock);

}
