/*
 * Tests the top panel: its counters track the model's energy, drugs and brains, and taps on its
 * parts open the donate shop, the travel and the help. It also checks that notifications, from a
 * launch link or from the events stream, slide in and queue. counters pulls each label's quoted
 * text out of the screen dump. The game server issues a bonus code, and the app redeems it from
 * its launch link.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Notification;
import com.torromex.host.Device;
import com.torromex.host.Phone;
import com.torromex.host.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TopPanelJobsTest {

    private static List<String> counters(Device phone) {
        List<String> texts = new ArrayList<>();
        // On each dump line the greedy first part leaves only the last quoted text for the group,
        // which is the label's text.
        Matcher m = Pattern.compile("NormalFontLabel .* \"(.*)\"").matcher(phone.screen());
        while (m.find()) {
            texts.add(m.group(1));
        }
        return texts;
    }

    @Test
    public void theCountersFollowTheGoodsAndTheirTapsOpenDonateTravelAndHelp() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = GameManager.getInstance().getGameModel();
        model.addEnergy(BigInteger.valueOf(88));
        model.addDrugs(13);
        model.addBrains(BigInteger.valueOf(17));
        // One frame lets the labels redraw with the new amounts before the dump is read.
        phone.frames(1);
        List<String> counters = counters(phone);
        // Energy and drugs are checked against the model's totals. Brains are checked as a literal
        // 17, so the game must hold none before the 17 are added.
        assertTrue(counters.toString(), counters.contains(model.getEnergy().toString()));
        assertTrue(counters.toString(), counters.contains(model.getDrugs().toString()));
        assertTrue(counters.toString(), counters.contains("17"));

        phone.tap(20, 530); // drugs
        phone.waitSeconds(0.5f);
        Play.shows(phone, "DonateShopActor");
        phone.back();
        phone.tap(75, 530); // brains
        phone.waitSeconds(0.5f);
        Play.shows(phone, "TravelActor");
        phone.back();
        phone.tap(200, 530); // the rest of the panel
        phone.waitSeconds(0.5f);
        Play.shows(phone, "HelpActor");
        phone.tap(200, 530);
        phone.waitSeconds(0.5f);
        assertFalse(phone.screen().contains("HelpActor"));
    }

    @Test
    public void aBonusCodeFromTheLaunchLinkGrantsDrugsAndItsNotificationGoesOnTap() throws Exception {
        String code = GameServer.shared().issueCode("{\"drugs\": 77}");
        Device phone = Jobs.dropTutorialScreens(Phone.startToMain("idiots://code?code=" + code, null));
        Play.showsWithin(phone, 3, "Bonus code: +77 drugs");
        // 30 plus the 77 in the code's payload.
        assertEquals(BigInteger.valueOf(30 + 77), GameManager.getInstance().getGameModel().getDrugs());
        phone.waitSeconds(0.3f); // it slides down under the panel
        // The dump's numbers after the dash change from 10 454 to 10 504 after the tap, which the
        // test takes as the notification going.
        Play.shows(phone, "NotificationActor - 10 454");
        phone.tap(160, 465);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "NotificationActor - 10 504");
    }

    @Test
    public void twoNotificationsAtOnceShowOneAfterTheOther() {
        Device phone = Jobs.afterTutorial(null);
        MainScreenEvents.instance().getNotifications().onNext(new Notification(Notification.Type.SUCCESS, "First news"));
        MainScreenEvents.instance().getNotifications().onNext(new Notification(Notification.Type.SUCCESS, "Second news"));
        Play.showsWithin(phone, 1, "First news");
        // The second notification waits for the first, so it gets the longer window.
        Play.showsWithin(phone, 4, "Second news");
    }
}
