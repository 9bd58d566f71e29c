/*
 * Finishes the tutorial step when the configured tutorial improve artifact is bought, or when
 * check finds a boost already activated for the tutorial artifact.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.events.ArtifactEvent;

/**
 * Player buy GameConfig.getInstance().getTutorialImproveArtifact()
 * Player activates GameConfig.getInstance().getTutorialImproveArtifact()
 */
public class InstallImproveActions extends TutorialActions {
    @Override
    public void start() {
        subscription = GameManager.getInstance().getArtifactsUpdate()
                .filter(artifactEvent -> artifactEvent.type == ArtifactEvent.Type.BUY && artifactEvent.artifactName.equals(GameConfig.getInstance().getTutorialImproveArtifact()))
                .subscribe(artifactEvent -> {
                    GameManager.getInstance().nextTutorialStep();
                });
    }

    @Override
    public void check() {
        // check looks at activation rather than purchase, using the artifact from
        // Common.getTutorialArtifact.
        Artifact artifact = Common.getTutorialArtifact();
        // Any non-null activated boost for that artifact counts as done.
        if(GameManager.getInstance().getGameModel().getActivatedBoostForArtifact(artifact) != null) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // The artifact's description text, read through the asset manager, is the single
        // parameter.
        Artifact neededArtifact = Common.getTutorialArtifact();
        return new Object[] { Common.getArtifactDescription(assetManager, neededArtifact) };
    }
}
