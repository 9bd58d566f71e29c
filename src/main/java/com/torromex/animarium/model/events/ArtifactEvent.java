/*
 * Immutable event naming an artifact and saying whether it was bought or returned.
 */
package com.torromex.animarium.model.events;

public class ArtifactEvent {
    public final String artifactName;
    public final Type type;

    public ArtifactEvent(String artifactName, Type type) {
        this.artifactName = artifactName;
        this.type = type;
    }

    public enum Type {
        BUY, RETURN
    }
}
