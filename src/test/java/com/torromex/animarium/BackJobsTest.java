/*
 * Robolectric test of the Back key on the main screen. Back closes the top overlay first, whether
 * that overlay handles Back itself or is closed with the pall, and asks to quit only when nothing
 * is open. No keeps MainScreen current, and Yes ends the app, seen as the device having no top
 * activity.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackJobsTest {

    @Test
    public void backClosesTheTopOverlayThenAsksToExitWhereNoStaysAndYesEnds() {
        Device phone = Jobs.afterTutorial(null);
        phone.tap(20, 530); // drugs: the donate shop, which takes Back itself
        phone.waitSeconds(0.5f);
        Play.shows(phone, "DonateShopActor");
        phone.back();
        phone.waitSeconds(0.5f);
        assertFalse(phone.screen().contains("DonateShopActor"));
        phone.tap(75, 530); // brains: travel, closed with the pall
        phone.waitSeconds(0.5f);
        Play.shows(phone, "TravelActor");
        phone.back();
        phone.waitSeconds(0.5f);
        assertFalse(phone.screen().contains("TravelActor"));

        // With nothing open, Back now brings up the quit prompt.
        phone.back();
        Play.shows(phone, "Do you really want to quit?");
        phone.tap("No");
        // The screen dump is the failure message, and both the dump's first entry and the current
        // screen object must be MainScreen.
        assertTrue(phone.screen(), phone.screen().startsWith("MainScreen") && phone.currentScreen() instanceof MainScreen);
        phone.back();
        phone.tap("Yes");
        assertNull("the app has ended", phone.top());
    }
}
