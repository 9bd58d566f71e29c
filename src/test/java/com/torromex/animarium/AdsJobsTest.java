/*
 * Robolectric tests of reward-for-ad events. An AdsEvent carries the reward to pay: after a Unity
 * ad when one is shown, or at once when the ad isn't ready or ads are disabled. Each test also
 * checks the Answers custom event carrying the session's success or fail count, looked for after a
 * pause and one frame.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.host.Device;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    @Test
    public void anAdGatedRewardPlaysTheAdAndPaysWhenItEnds() {
        Device phone = Shell.ready();
        GameManager.getInstance().getGameModel().setupShowedRubby();
        // Rubby sleeps on the map's right side
        phone.drag(300, 330, 20, 330);
        phone.waitSeconds(1);
        // Tapping Boo! is the ad-gated action here; the checks below show the ad was shown and
        // Rubby runs.
        phone.tap("Boo!");
        phone.waitSeconds(0.5f);
        assertTrue(Shell.log("UnityAds").contains("ad shown"));
        assertTrue(GameManager.getInstance().getGameModel().isRubbyRun());
        // The Answers event is only asserted after pausing and letting one frame run.
        phone.pause();
        phone.frames(1);
        // The log text is the failure message, so a mismatch shows what was actually sent.
        assertTrue(Shell.log("Answers").toString(), Shell.log("Answers").contains("custom event: Idiots event {COUNT_ADS_SUCCESS_ON_SESSIONS=1}"));
    }

    @Test
    public void withoutAnAdOrWithAdsOffTheRewardIsPaidAtOnce() {
        Device phone = Shell.ready();
        List<String> paid = new ArrayList<>();
        // With the ad not ready, the reward must run synchronously inside onNext, because paid is
        // read right after.
        UnityAds.setReady(false);
        GameManager.getInstance().getAdsEvents().onNext(new AdsEvent(() -> paid.add("not ready")));
        GameManager.getInstance().disableAds();
        GameManager.getInstance().getAdsEvents().onNext(new AdsEvent(() -> paid.add("ads off")));
        // Both rewards are paid, in order, and no ad is shown for either.
        assertEquals("[not ready, ads off]", paid.toString());
        assertFalse(Shell.log("UnityAds").contains("ad shown"));
        phone.pause();
        phone.frames(1);
        // The fail count is 1, even though two rewards went out without an ad.
        assertTrue(Shell.log("Answers").contains("custom event: Idiots event {COUNT_ADS_FAIL_ON_SESSIONS=1}"));
    }
}
