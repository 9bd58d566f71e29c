/*
 * Shop categories; Artifact's comparator sorts by this declaration order.
 */
package com.torromex.animarium.model.artifact;

public enum ShopArtifactType {
    SUGGEST,
    ENERGY,
    BRAIN,
    DRUGS
}
