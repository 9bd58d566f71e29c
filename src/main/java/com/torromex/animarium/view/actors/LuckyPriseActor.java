/*
 * Shows a gift icon with a countdown label beneath it and a clock badge on its right edge. The
 * label refreshes from GameManager's lucky time on timeRefresher ticks, formatting seconds as
 * HH:mm:ss in GMT. It reports its centred x through its OriginActorValue user object instead of
 * moving itself.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.OriginActorValue;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.torromex.animarium.common.Common.getCurrentPack;
import static com.torromex.animarium.common.Common.getSmallFont;
import static com.torromex.animarium.common.Common.unscale;

public class LuckyPriseActor extends Group {
    private static final String TAG = LuckyPriseActor.class.getSimpleName();
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private FontsGroup fontsGroup = new FontsGroup();
    private Timer timeRefresher;
    /**
     * Final and assigned after the label is built; the label's act reads it only when the actor is
     * updated, after construction.
     */
    private final Image prise;

    public LuckyPriseActor(AssetManager assetManager) {
        timeRefresher = new Timer(1f);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        final TextureAtlas atlas = assetManager.get(getCurrentPack(), TextureAtlas.class);

        LabelStyle style = new LabelStyle(getSmallFont(), Common.getBaseColor());
        Label titleLabel = new Label("00:00", style) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (timeRefresher.act(delta) > 0) {
                    float time = GameManager.getInstance().getGameModel().getLuckyTime();
                    setText(format.format(new Date((long) (time * 1000))));
                    pack();
                    // Expects an OriginActorValue already set as the user object; x is the gift
                    // width minus the label's unscaled width, halved, and the value returned by
                    // value.x(x) is stored back.
                    OriginActorValue value = (OriginActorValue) getUserObject();
                    float x = (prise.getWidth() - unscale(getWidth())) / 2f;
                    setUserObject(value.x(x));
                }
            }
        };
        timeRefresher.reset();
        timeRefresher.makeNow();
        fontsGroup.addActor(titleLabel);
        addActor(fontsGroup);

        prise = new Image(atlas.findRegion("gift"));
        prise.setSize(38, 36);
        // The gift sits 4 units above the label's unscaled height.
        prise.setY(unscale(titleLabel.getHeight()) + 4);
        addActor(prise);

        ClockActor clockActor = new ClockActor(assetManager);
        // The clock's centre lands on the gift's right edge, 5 units below the gift's bottom.
        clockActor.setPosition(prise.getWidth() - clockActor.getWidth() / 2, prise.getY() - 5);
        addActor(clockActor);

        // The width covers the gift plus the half of the clock that sticks out; the height is the
        // gift's alone.
        setSize(prise.getWidth() + clockActor.getWidth() / 2f, prise.getHeight());
    }
}
