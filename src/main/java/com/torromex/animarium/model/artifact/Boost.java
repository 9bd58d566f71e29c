/*
 * Kinds of artifact effect, chosen from the name prefix in Artifact.
 */
package com.torromex.animarium.model.artifact;

public enum Boost {
    EXTRACTION_IMPROVE,
    TIME_WASTE,
    ADD_IDIOTS,
    ALLOW_ACCUMULATE
}
