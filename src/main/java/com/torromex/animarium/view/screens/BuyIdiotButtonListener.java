/*
 * Button listener that tries to buy an item for the screen's current collector. On success it
 * refreshes progress, the idiots and the actor; on failure it sets up the rebuy prompt for drugs
 * and emits a blackout. A successful purchase also sets the bought flag, which touchUp reads to
 * play the collector's sound before clearing it.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

class BuyIdiotButtonListener extends ButtonInputListener {
    private boolean bought;
    final MainScreen screen;

    BuyIdiotButtonListener(MainScreen screen, Actor baseActor, boolean notPressedAutoPress) {
        super(baseActor, notPressedAutoPress);
        this.screen = screen;
    }

    @Override
    public void action() {
        // Nothing happens without a current actor that has a collector, so a press with no
        // selection is ignored.
        if (this.screen.currentActor != null && this.screen.currentActor.getCollector() != null) {
            // Read before buying because the purchase can change it; only a collector that had no
            // items beforehand gets its actor shown and the block status rechecked.
            boolean hadItems = this.screen.currentActor.getCollector().hasItems();
            if (GameManager.getInstance().buyItemForCollector(this.screen.currentActor.getCollector().getId())) {
                this.screen.showProgress();
                this.screen.updateIdiots();
                this.screen.currentActor.showBuy();
                if (!hadItems) {
                    this.screen.currentActor.showActor();
                    this.screen.checkBlockStatus();
                }
                this.bought = true;
                // Returning here keeps the failure path below from running after a successful
                // purchase.
                return;
            }
            // Purchase failed: offer to buy the missing drugs instead
            this.screen.rebuyActor.setNeedDrugs(this.screen.currentActor.getCollector().getDrugsPrice(), this.screen::buyIdiotsForDrugs);
            MainScreenEvents.instance().getBlackouts().onNext(Blackout.BUY_ENERGY_FOR_DRUGS);
        }
    }

    static void _lambda$action$0(MainScreen screen) {
        screen.buyIdiotsForDrugs();
    }

    @Override
    public void touchUp(InputEvent event, float posX, float posY, int pointer, int button) {
        super.touchUp(event, posX, posY, pointer, button);
        // The sound plays on release, not in action(). Clearing bought afterwards keeps the next
        // release without a purchase silent.
        if (this.bought && this.screen.currentActor.getCollector() != null) {
            Common.playSound(Common.getIdiotSound(this.screen.currentActor.getCollector().getId()));
            this.bought = false;
        }
    }
}
