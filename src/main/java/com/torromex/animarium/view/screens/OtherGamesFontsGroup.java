/*
 * FontsGroup that refreshes its subscription each time its stage is set. It passes the previous
 * subscription, the new stage and screen::hideOtherGames to Common.checkStateAndBackSubscription,
 * stores the result, and hands that stored value back on the next stage change.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

import rx.Subscription;

class OtherGamesFontsGroup extends FontsGroup {
    private Subscription subscription;
    final MainScreen screen;

    OtherGamesFontsGroup(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        this.subscription = Common.checkStateAndBackSubscription(this.subscription, stage, this.screen::hideOtherGames);
    }

    static void _lambda$setStage$0(MainScreen screen) {
        screen.hideOtherGames();
    }
}
