/*
 * Handles the buy button on the main screen. action tries to buy an item for the collector of
 * screen.currentActor and refreshes the screen when that works; when it fails, it offers a rebuy
 * for drugs and raises a blackout. The bought flag carries a success from action to touchUp, which
 * plays that collector's sound once and then clears the flag.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.view.ButtonInputListener;
import com.torromex.idiots.view.events.Blackout;

class BuyButtonListener extends ButtonInputListener {
    private boolean bought;
    final MainScreen screen;

    BuyButtonListener(final MainScreen screen, Actor switchedActor, boolean clickLongPress) {
        super(switchedActor, clickLongPress);
        this.screen = screen;
    }

    @Override
    public void action() {
        // Stops when there is no current actor or the actor has no collector, because every later
        // step reads that collector.
        if (this.screen.currentActor == null || this.screen.currentActor.getCollector() == null) return;

        // Read before the purchase, so the actor is shown and block status rechecked only when
        // this purchase gives the collector its first item.
        boolean hadBeenItems = this.screen.currentActor.getCollector().hasItems();
        if (GameManager.getInstance().buyItemForCollector(this.screen.currentActor.getCollector().getId())) {
            this.screen.showProgress();
            this.screen.updateIdiots();
            this.screen.currentActor.showBuy();
            if (!hadBeenItems) {
                this.screen.currentActor.showActor();
                this.screen.checkBlockStatus();
            }
            this.bought = true;
        } else {
            this.screen.rebuyActor.setNeedDrugs(this.screen.currentActor.getCollector().getDrugsPrice(), () -> {
                this.screen.buyIdiotsForDrugs();
            });
            MainScreen.getBlackouts().onNext(Blackout.BUY_ENERGY_FOR_DRUGS);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        if (this.bought && this.screen.currentActor.getCollector() != null) {
            Common.playSound(Common.getIdiotSound(this.screen.currentActor.getCollector().getId()));
            this.bought = false;
        }

    }
}
