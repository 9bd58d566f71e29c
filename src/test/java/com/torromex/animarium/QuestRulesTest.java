/*
 * Checks the quest chain that runs through the tutorial steps, using the model alone. Each test
 * starts from a fresh game built by Rules, and the tutorial step is set by hand before
 * nextTutorialStep chooses and configures the next quest. The tests check each quest's target, its
 * progress counters, the brains it pays, and which quest is chosen next depending on the player's
 * drugs and idiots.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.tutorial.Tutorial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestRulesTest {
    private GameManager game;
    private GameModel model;

    @Before
    public void newGame() throws Exception {
        // A fresh model for each test, so targets and counters do not carry over between tests.
        model = Rules.newGame();
        game = GameManager.getInstance();
    }

    /** Opens a new chest at once for drugs, as its popup's button does. */
    private void openChestNow() {
        Chest chest = ModelGenerator.getInstance().generateChest();
        // The value returned by addChest is passed on together with true, the way the popup's
        // button opens a chest at once.
        game.openCustomChest(chest, model.addChest(chest), true);
    }

    @Test
    public void generatedQuestsSetTheirTargetsCountProgressAndPayTheirReward() {
        // Enough energy and drugs for the purchases and instant chest openings below.
        model.addEnergy(10_000);
        model.addDrugs(1_000);
        for (int i = 0; i < 13; i++) {
            game.buyItemForCollector(0);
        }
        // Set one step before the idiot quest so that nextTutorialStep generates it and pays the
        // previous step's reward.
        model.setTutorialStep(Tutorial.GET_SOME_IDIOTS);
        game.nextTutorialStep();
        assertEquals(Tutorial.BUY_FEW_IDIOTS, model.getTutorialStep());
        assertEquals("no travel yet: the minimal reward", BigInteger.valueOf(5), model.getBrains());
        assertEquals(0, model.getNeededCollector());
        // 13 idiots already owned, so the quest's target is raised to 20, the next multiple of its
        // step.
        assertEquals("13 Jo rounded up to the quest step", 20, model.getCollectorCount());
        // Buying up to 19 leaves the quest open; the twentieth purchase on the next lines
        // completes it.
        for (int i = 13; i < 19; i++) {
            game.buyItemForCollector(0);
        }
        assertEquals(Tutorial.BUY_FEW_IDIOTS, model.getTutorialStep());
        game.buyItemForCollector(0);

        // Completing the idiot quest moves to the chest quest and pays another 5 brains, bringing
        // the total to 10.
        assertEquals(Tutorial.OPEN_FEW_CHEST, model.getTutorialStep());
        assertEquals(BigInteger.valueOf(10), model.getBrains());
        assertEquals(2, model.getNeededChest());
        openChestNow();
        assertEquals(1, model.getCollectChest());
        assertEquals(Tutorial.OPEN_FEW_CHEST, model.getTutorialStep());
        // The second instant opening meets the target of 2 and completes the chest quest.
        openChestNow();

        assertEquals(Tutorial.SPEND_FEW_DONATE, model.getTutorialStep());
        // The spending target is the current drug count times the configured percent, truncated to
        // a long.
        assertEquals((long) (model.getDrugs().longValue() * GameConfig.getInstance().getDrugsQuestPercent()), model.getNeededDrugs());
        model.setQuestReward(BigInteger.valueOf(40)); // as after a travel
        BigInteger brains = model.getBrains();
        // Spending exactly the target completes the quest and pays the reward set just above.
        model.addDrugs(-model.getNeededDrugs());
        assertEquals(Tutorial.BUY_FEW_BOOSTS, model.getTutorialStep());
        assertEquals("the travel's share", brains.add(BigInteger.valueOf(40)), model.getBrains());
        assertEquals(1, model.getNeededBoosts());
    }

    @Test
    public void chestQuestTargetsStepThroughTheConfigKeepingItsLastAndTheNextQuestFitsTheGame() {
        // Generating the chest quest four times from the same step reads the config's chest
        // targets in turn; after the list runs out its last value, 5, is reused.
        int[] targets = new int[4];
        for (int i = 0; i < targets.length; i++) {
            model.setTutorialStep(Tutorial.BUY_FEW_IDIOTS);
            game.nextTutorialStep();
            targets[i] = model.getNeededChest();
        }
        assertEquals("[2, 3, 5, 5]", Arrays.toString(targets));

        // Adding the negated count brings the drugs to zero.
        model.addDrugs(model.getDrugs().negate());
        model.setTutorialStep(Tutorial.OPEN_FEW_CHEST);
        game.nextTutorialStep();
        // With no drugs the spending quest cannot be met, so it is skipped.
        assertEquals("with no drugs left the spending quest is skipped", Tutorial.BUY_FEW_BOOSTS, model.getTutorialStep());
        model.setTutorialStep(Tutorial.GET_FEW_CHEST);
        game.nextTutorialStep();
        // When an unlocked idiot has not yet been bought, the idiot quest is chosen ahead of the
        // usual next step.
        assertEquals("an unlocked idiot not yet bought comes first", Tutorial.GET_SOME_IDIOTS, model.getTutorialStep());
    }
}
