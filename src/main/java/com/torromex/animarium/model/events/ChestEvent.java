/*
 * Immutable event pairing a chest with its integer id.
 */
package com.torromex.animarium.model.events;

import com.torromex.animarium.model.Chest;

public class ChestEvent {
    public final int id;
    public final Chest chest;

    public ChestEvent(int id, Chest chest) {
        this.id = id;
        this.chest = chest;
    }
}
