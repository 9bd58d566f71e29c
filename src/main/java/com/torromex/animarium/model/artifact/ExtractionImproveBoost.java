/*
 * Turns an artifact into a model Boost tagged with the artifact's name and hands it to GameManager
 * for one collector or for all of them.
 */
package com.torromex.animarium.model.artifact;

import com.torromex.animarium.controller.GameManager;

public class ExtractionImproveBoost {

    public void apply(Artifact artifact, int targetId, float time, int value) {
        com.torromex.animarium.model.Boost boost = new com.torromex.animarium.model.Boost(time, value);
        boost.setArtifactName(artifact.getName());
        // A negative target id, such as Artifact's default of -1, sends the boost to every
        // collector.
        if (targetId >= 0) {
            GameManager.getInstance().addBoostForCollector(targetId, boost);
        } else {
            GameManager.getInstance().addBoostForAll(boost);
        }
    }

}
