/*
 * Table whose colour reads and plain colour writes go through a LockMixin built around it, while
 * setRealColor, getRealColor and setRealVisible reach the Table's own values directly.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torromex.animarium.view.LockMixin;
import com.torromex.animarium.view.Lockable;

public class LockableTable extends Table implements Lockable {

    private static final String TAG = LockableTable.class.getSimpleName();

    private LockMixin lockMixin;

    public LockableTable() {
        super();
        lockMixin = new LockMixin(this);
    }

    public LockableTable(Skin skin) {
        super(skin);
        lockMixin = new LockMixin(this);
    }

    @Override
    public void setColor(Color color) {
        // Only the mixin receives this colour; the Table's own colour changes only through
        // setRealColor or the four-float overload.
        lockMixin.setColor(color);
    }

    @Override
    public void setLock(boolean isLock) {
        lockMixin.setLock(isLock);
    }

    @Override
    public void setRealColor(Color color) {
        super.setColor(color);
    }

    @Override
    public Color getRealColor() {
        return super.getColor();
    }

    @Override
    public void setColor(final float r, final float g, final float b, final float a) {
        // Unlike the Color overload, this sets the Table's own colour and also hands the mixin a
        // new Color with the same values.
        super.setColor(r, g, b, a);
        lockMixin.setColor(new Color(r,g,b,a));
    }

    @Override
    public Color getColor() {
        return lockMixin.getColor();
    }

    @Override
    public void setRealVisible(boolean visible) {
        super.setVisible(visible);
    }
}
