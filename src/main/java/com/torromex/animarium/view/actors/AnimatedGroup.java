/*
 * A scene2d Group for which each subclass must supply startAnimation.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class AnimatedGroup extends Group {

    public abstract void startAnimation();

}
