/*
 * Marker interface shared by the chest prize types.
 */
package com.torromex.animarium.model.pricses;

public interface ChestPrise {
}
