/*
 * Advances the tutorial one step when the blackjack popup's dialog stream emits END_ROTATE; other
 * dialog events are ignored, and check has nothing to do.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.actors.BlackJackPopupActor;
import com.torromex.animarium.view.events.BlackJackPrePlay;

public class UseBlackJackActions extends TutorialActions {

    @Override
    public void start() {
        subscription = BlackJackPopupActor.getDialogEvents()
                .filter((blackJackPrePlay) -> blackJackPrePlay == BlackJackPrePlay.END_ROTATE)
                .subscribe((blackJackPrePlay) -> GameManager.getInstance().nextTutorialStep());
    }

    @Override
    public void check() {

    }
}
