/*
 * Shows the current audio mode as a small tappable control made of a speaker icon, an effects
 * image and a text label. A tap only asks GameManager to switch the mode. The display changes when
 * GameManager publishes the new state on its music state events, which the constructor subscribes
 * to and routes to updateState. The constructor also calls updateState once with the current
 * state, so the label, created empty, has text before the first event arrives.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.MusicState;
import com.torromex.animarium.view.widgets.FontsGroup;

public class MusicSwitchActor extends Group {

    private static final String TAG = MusicSwitchActor.class.getSimpleName();
    private final I18NBundle bundle;
    private final Image soundFx;
    private final Label musicLabel;

    public MusicSwitchActor(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        setSize(84, 52);

        Image soundIcon = new Image(atlas.findRegion("sound-icon"));
        soundIcon.setSize(8, 15);
        soundIcon.setY((getHeight() - soundIcon.getHeight()) / 2);
        addActor(soundIcon);

        soundFx = new Image(atlas.findRegion("Sound-fx"));
        soundFx.setSize(42, 52);
        soundFx.setX(soundIcon.getWidth());
        addActor(soundFx);

        FontsGroup fontsGroup = new FontsGroup();
        addActor(fontsGroup);

        // Built with no text; updateState fills it and sizes it.
        musicLabel = new Label(null, new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        musicLabel.setX(soundIcon.getWidth() + 5);
        fontsGroup.addActor(musicLabel);

        updateState(GameManager.getInstance().getMusicState());

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                GameManager.getInstance().switchMusicState();
            }
        });
        
        // Every published state redraws the control, including the state caused by this actor's
        // own tap.
        GameManager.getInstance().getMusicStateEvents().subscribe(musicState -> updateState(musicState));
    }
    
    public void updateState(MusicState musicState) {
        // The effects image is hidden only in SILENT mode and shown in the other three.
        soundFx.setVisible(musicState != MusicState.SILENT);
        switch (musicState) {
            case ALL:
                musicLabel.setText(String.format("%s + %s", bundle.get("music"), bundle.get("sound")));
                break;
            case MUSIC:
                musicLabel.setText(bundle.get("music"));
                break;
            case SOUND:
                musicLabel.setText(bundle.get("sound"));
                break;
            case SILENT:
                musicLabel.setText(bundle.get("silent"));
                break;
            // Reached only if MusicState gains a constant not handled above.
            default:
                throw new RuntimeException("We should cover all possibly branches!");
        }
        // pack resizes the label to its new text before its height is used for centring.
        musicLabel.pack();
        // Centres the label vertically, one unit above the middle: in this 52-high group, a label
        // 20 units high when unscaled gets y = (52 - 20) / 2 + 1 = 17.
        Common.setYForFontsActor(musicLabel, (getHeight() - Common.unscale(musicLabel.getHeight())) / 2 + 1);
    }
}
