/*
 * Immutable position and size. Each setter-like method returns a new copy with one field changed
 * and leaves the original intact: v.width(10) gives a new value, while v keeps its width.
 */
package com.torromex.animarium.view;

public class OriginActorValue {

    public final float x, y, width, height;

    public OriginActorValue(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public OriginActorValue x(float x) {
        return new OriginActorValue(x, y, width, height);
    }

    public OriginActorValue y(float y) {
        return new OriginActorValue(x, y, width, height);
    }

    public OriginActorValue width(float width) {
        return new OriginActorValue(x, y, width, height);
    }

    public OriginActorValue height(float height) {
        return new OriginActorValue(x, y, width, height);
    }
}
