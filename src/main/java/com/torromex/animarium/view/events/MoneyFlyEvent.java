/*
 * Holds a position and a BigInteger amount in final public fields; the Vector2 is stored as given.
 */
package com.torromex.animarium.view.events;

import com.badlogic.gdx.math.Vector2;

import java.math.BigInteger;

public class MoneyFlyEvent {
    public final Vector2 coordinates;
    public final BigInteger value;

    public MoneyFlyEvent(Vector2 coordinates, BigInteger value) {
        this.coordinates = coordinates;
        this.value = value;
    }
}
