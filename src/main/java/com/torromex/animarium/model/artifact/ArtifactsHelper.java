/*
 * Looks up artifact types by name in the GameConfig artifact list and answers whether a name
 * belongs to a brain-priced artifact.
 */
package com.torromex.animarium.model.artifact;

import com.torromex.animarium.model.GameConfig;

public class ArtifactsHelper {

    private ArtifactsHelper() {
    }

    public static boolean isBrainArtifact(String nameArtifact) {

        if (nameArtifact != null) {
            ShopArtifactType type = getArtifactTypeForName(nameArtifact);
            return type == ShopArtifactType.BRAIN;
        }

        // A missing artifact name counts as a brain artifact
        return true;
    }

    /**
     * Scans the configured artifacts in order, and the first name match wins; an unknown name
     * throws IllegalStateException.
     */
    public static ShopArtifactType getArtifactTypeForName(String artifactName) {
        GameConfig configReader = GameConfig.getInstance();

        for (Artifact nextArtifact : configReader.getArtifacts()) {
            if (artifactName.equals(nextArtifact.getName())) {
                return nextArtifact.getType();
            }
        }

        throw new IllegalStateException("Artifact " + artifactName + " not found");
    }

}
