/*
 * Checks that the game state outlives the app. One test buys Jo, adds drugs and quits through the
 * exit dialog, then starts again and finds the same item count, balance and tutorial step. The
 * other writes an unparseable state file and expects a new game instead.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.host.Device;
import com.torromex.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    @Test
    public void theStateSavedWhenTheAppGoesIsReadAtItsNextStart() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = GameManager.getInstance().getGameModel();
        phone.tap(116, 37); // buy Jo
        phone.waitSeconds(0.3f);
        model.addDrugs(12);
        phone.back();
        phone.tap("Yes");
        // With no activity left on top the exit has finished, so the next start must read the
        // state from storage.
        assertNull(phone.top());

        Play.shows(Phone.startToMain(null, null), "Well done! Keep playing.");
        model = GameManager.getInstance().getGameModel();
        assertEquals(1, model.getCollectorById(0).getItemsCount());
        // The expected balance is 30 plus the 12 added before the exit, so the added drugs must
        // come back from the save.
        assertEquals(BigInteger.valueOf(30 + 12), model.getDrugs());
        assertEquals(Tutorial.END, model.getTutorialStep());
    }

    @Test
    public void anUnreadableSaveWithNoCopyBesideItStartsANewGame() throws IOException {
        GameModel old = Rules.newGame();
        old.addDrugs(12);
        Gdx.files.local("state").writeString("{", false);
        GameManager.getInstance().postUpdateConfig();
        GameModel model = GameManager.getInstance().getGameModel();
        assertNotSame(old, model);
        // old is a new game plus 12 drugs, so subtracting 12 gives a new game's balance; matching
        // it shows the unreadable file was not used.
        assertEquals(old.getDrugs().subtract(BigInteger.valueOf(12)), model.getDrugs());
    }
}
