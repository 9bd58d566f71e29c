/*
 * Label that is moved, on each draw, to the screen-pixel position and width of its place in the
 * main stage. It is then drawn with a separate stage's batch and restored to its local values.
 * Preferred sizes are divided by the game scale.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;

public class NormalFontLabel extends Label {

    private static final String TAG = NormalFontLabel.class.getSimpleName();

    private Stage fontStage;
    private boolean wrap;

    public NormalFontLabel(CharSequence text, Skin skin, Stage fontStage) {
        super(text, skin);
        init(fontStage);
    }

    public NormalFontLabel(CharSequence text, Skin skin, String styleName, Stage fontStage) {
        super(text, skin, styleName);
        init(fontStage);
    }

    public NormalFontLabel(CharSequence text, Skin skin, String fontName, Color color, Stage fontStage) {
        super(text, skin, fontName, color);
        init(fontStage);
    }

    public NormalFontLabel(CharSequence text, Skin skin, String fontName, String colorName, Stage fontStage) {
        super(text, skin, fontName, colorName);
        init(fontStage);
    }

    public NormalFontLabel(CharSequence text, Label.LabelStyle style, Stage fontStage) {
        super(text, style);
        init(fontStage);
    }

    private void init(Stage fontStage) {
        this.fontStage = fontStage;
        setAlignment(Align.bottomLeft);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Parent and stage are dereferenced without a check, so the label must be attached when
        // drawn.
        Vector2 baseActorPosition = new Vector2(this.getX(), this.getY());
        Vector2 actorPosition = new Vector2(baseActorPosition);
        this.getParent().localToStageCoordinates(actorPosition);
        this.getStage().stageToScreenCoordinates(actorPosition);

        Vector2 actorSize = new Vector2(this.getX() + this.getWidth(), this.getY() + this.getHeight());
        Vector2 baseActorSize = new Vector2(this.getWidth(), this.getHeight());
        // The far corner goes through the same point transform; size is its offset from the position.
        this.getParent().localToStageCoordinates(actorSize);
        this.getStage().stageToScreenCoordinates(actorSize);
        // Screen y points down, so the height is the position's y minus the corner's y.
        actorSize.set(actorSize.x - actorPosition.x, actorPosition.y - actorSize.y);

        if (getLabelAlign() == Align.center)
            actorPosition.x -= actorSize.x / 4;

        // Flips y back to point upward for the font stage batch. Local position and width are
        // restored after drawing, so layout never sees the screen values.
        setPosition(actorPosition.x, Gdx.graphics.getHeight() - actorPosition.y);
        setWidth(actorSize.x);
        // Only one batch may be open at a time, so the outer one is ended here and reopened after
        // the font stage batch finishes.
        batch.end();
        fontStage.getBatch().begin();
        super.draw(fontStage.getBatch(), parentAlpha);
        fontStage.getBatch().end();
        batch.begin();
        setPosition(baseActorPosition.x, baseActorPosition.y);
        setWidth(baseActorSize.x);
    }

    @Override
    public float getPrefWidth() {
        return super.getPrefWidth() / IdiotsGame.getScale();
    }

    @Override
    public float getPrefHeight() {
        float scale = IdiotsGame.getScale();
        // Wrapped labels divide by the scale squared. For example, scale 2 and a preferred height
        // of 40 give 20, or 10 when wrapped.
        if (wrap)
            scale *= scale;
        return super.getPrefHeight() / scale;
    }

    @Override
    public void setWrap(boolean wrap) {
        super.setWrap(wrap);
        // Kept locally because getPrefHeight needs to know whether wrapping is on.
        this.wrap = wrap;
    }
}
