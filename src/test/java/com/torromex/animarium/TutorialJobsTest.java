/*
 * Plays the tutorial by touch. The first test walks the opening screens and the Move and Collect
 * energy quests, checking brain rewards of 5 and then 10. The second jumps to the bandit step,
 * plays it on the map, and checks that the aircat screens show once before the quest for Fred.
 * Rules.stopQuests ends the quests a test started after each test.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.actors.BlackJackActor;
import com.torromex.host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest {

    @After
    public void stopQuests() {
        Rules.stopQuests();
    }

    @Test
    public void theFirstPartPlaysByTouches() {
        Device phone = Play.toMain();
        GameModel model = GameManager.getInstance().getGameModel();
        Play.shows(phone, "Hello! This is your own idiot farm.");
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "These are idiots.");
        phone.drag(250, 300, 40, 300); // a left fling
        phone.waitSeconds(0.5f);
        Play.shows(phone, "Idiots train all the time");
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);

        // the small steps: the ticker asks, the player does it
        assertEquals(Tutorial.MOVE_JO, model.getTutorialStep());
        Play.shows(phone, "\"Buy Jo\"");
        phone.tap("Move");
        Play.showsWithin(phone, 2, "Energy is everything here.");
        assertEquals("the quest's reward", BigInteger.valueOf(5), model.getBrains());
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        phone.tap(160, 300);
        assertTrue("the quest-complete banner comes down",
                Play.until(phone, 0.5f, () -> phone.screen().contains("TutorialComplete - 0 548")));
        Play.showsWithin(phone, 1, "\"Collect 20 energy\"");

        // Up to six rounds: wait until Jo is full, then tap its energy. The loop stops once the
        // step leaves COLLECT_ENERGY, so it does not depend on how much each collection yields.
        for (int i = 0; i < 6 && model.getTutorialStep() == Tutorial.COLLECT_ENERGY; i++) {
            Play.until(phone, 3, () -> model.getCollectorById(0).isFull());
            phone.tap(160, 180); // Jo's energy
            phone.waitSeconds(0.2f);
        }
        Play.showsWithin(phone, 2, "More idiots of one kind make more energy.");
        // The second quest adds 5 brains to the first quest's 5.
        assertEquals(BigInteger.valueOf(10), model.getBrains());
        phone.tap(160, 300);
        Play.showsWithin(phone, 1, "\"Raise Jo to level 3\"");
    }

    @Test
    public void afterTheBanditTheAircatScreensShowOnceThenTheQuestForFred() {
        Device phone = Play.toMain();
        GameModel model = GameManager.getInstance().getGameModel();
        // Jumping straight to USE_BLACK_JACK skips the earlier steps; the screens that step brings
        // up are dropped before the map is used.
        GameManager.getInstance().nextTutorialStep(Tutorial.USE_BLACK_JACK);
        phone.waitSeconds(0.5f);
        Jobs.dropTutorialScreens(phone);
        MapJobsTest.toTheMapsEnd(phone);
        Scene.tap(phone, Scene.find(phone, BlackJackActor.class));
        phone.waitSeconds(0.6f);
        phone.tap("Free");
        phone.waitSeconds(1f);
        MapJobsTest.pullTheLever(phone);
        Play.showsWithin(phone, 2, "The aircat takes idiots away and brings back brains.");
        assertEquals(Tutorial.AIRCAT_ON_FLY, model.getTutorialStep());
        phone.tap(160, 300);
        Play.showsWithin(phone, 1, "Now you can send idiots on the aircat.");
        phone.waitSeconds(0.5f);
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        assertEquals(Tutorial.GET_FRED, model.getTutorialStep());
        // Once the step is GET_FRED no aircat text may remain, so those screens show only once.
        assertFalse(phone.screen(), phone.screen().contains("aircat"));
    }
}
