/*
 * Exercises SqbaManager's asynchronous jobs against GameServer.shared(): version checks, file
 * updates, bonus codes, purchase checks, referrals and banners. setUp gives each test a new app id
 * from RUN and its own temporary data folder, and restoreServerFiles calls resetFiles on the
 * server after every test. Each call is given a Reply, whose await pumps the Robolectric main
 * looper until the callback fires or 15 seconds pass. updateVersions repeats the version check
 * several tests need first.
 */
package com.torromex.sqba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.host.server.GameServer;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.LocalBanner;
import com.torromex.sqba.entities.Modules;
import com.torromex.sqba.entities.UseTypeBonus;
import com.torromex.sqba.helpers.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SQBA jobs against the server stand-in, calling SqbaManager the way SqbaHelper does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqbaManagerTest {

    /**
     * Seeded with System.nanoTime() modulo 100000, so the starting value varies between runs. It
     * is incremented for every app id and referrer, so ids within one run never repeat.
     */
    private static final AtomicInteger RUN = new AtomicInteger((int) (System.nanoTime() % 100000));

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private GameServer server;
    private String appId;
    private SqbaManager sqba;

    @Before
    public void setUp() throws IOException {
        server = GameServer.shared();
        server.useAsSettings();
        appId = "com.example.animarium" + RUN.incrementAndGet();
        // as SqbaHelper.initSqba does
        SqbaManager.init(appId, "Animarium", "udid-" + appId, dir.getRoot().getPath(), "15", System.getProperty("sqba.server"));
        sqba = SqbaManager.getInstance();
    }

    @After
    public void restoreServerFiles() throws IOException {
        // Runs after every test, including failing ones, so files placed with putFile do not carry
        // into the next test.
        server.resetFiles();
    }

    /** SqbaHelper.updateVersions: modules i, c, f, BannerType.NONE. */
    private Reply<Void> updateVersions(boolean first) throws InterruptedException {
        Modules modules = new Modules();
        modules.files = true;
        modules.innaps = true;
        modules.codes = true;
        // Called before every check this helper makes.
        sqba.resetInfoVersion();
        Reply<Void> reply = new Reply<>();
        sqba.updateVersionsIos(7, "1.0", "Robolectric", modules, BannerType.NONE, first, reply);
        // A failed check comes back with error set instead of throwing, so callers assert on
        // error.
        return reply.await();
    }

    @Test
    public void registeringTheAppLetsTheVersionCheckOfALaterRunPass() throws Exception {
        // an app the server has not registered gets need_appinfo twice: the check fails
        assertNotNull(updateVersions(false).error);

        // A four-byte file is enough to act as the icon the registration uploads.
        File icon = dir.newFile("icon.png");
        Files.write(icon.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Reply<Void> saved = new Reply<>();
        sqba.saveInfoAboutNewAppIos(icon, "idiots", saved);
        assertNull(saved.await().error);

        // After registration the same check succeeds, and isUpdatedVersion then reports true.
        assertNull(updateVersions(false).error);
        assertTrue(sqba.isUpdatedVersion());
    }

    @Test
    public void versionCheckBringsTheServerClockInMilliseconds() throws Exception {
        // Truncated to whole seconds, for example 1234567 becomes 1234000. The returned time must
        // be a multiple of 1000, so an untruncated lower bound could exceed a correct answer from
        // the same second.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertNull(updateVersions(true).error);
        long time = sqba.getServerTimeUpdateVersion();
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals(0, time % 1000);
    }

    @Test
    public void configUpdateReplacesAChangedFileAndKeepsOneWhoseHashMatches() throws Exception {
        // The two bundles are identical locally and on the server, while config.json differs:
        // version 1.0(8) on the server and 1.0(7) locally.
        byte[] bundle = "key=value\n".getBytes(StandardCharsets.UTF_8);
        byte[] bundleRu = "key=znachenie\n".getBytes(StandardCharsets.UTF_8);
        server.putFile("config.json", "{\"versionConfig\":\"1.0(8)\"}".getBytes(StandardCharsets.UTF_8));
        server.putFile("i18n/bundle.properties", bundle);
        server.putFile("i18n/bundle_ru.properties", bundleRu);

        File config = write("config.json", "{\"versionConfig\":\"1.0(7)\"}".getBytes(StandardCharsets.UTF_8));
        File local = write("bundle.properties", bundle);
        File localRu = write("bundle_ru.properties", bundleRu);
        // A fixed modification time of 10^12 ms marks the English bundle; if updateAllFiles
        // rewrote it despite matching content, lastModified would change.
        long untouched = 1_000_000_000_000L;
        local.setLastModified(untouched);

        // The version check runs first, with first set to true, and must succeed before the file
        // update.
        assertNull(updateVersions(true).error);
        Reply<Void> updated = new Reply<>();
        sqba.updateAllFiles(Arrays.asList(config, local, localRu), updated);
        assertNull(updated.await().error);

        // The changed config now holds the server's content.
        assertEquals("{\"versionConfig\":\"1.0(8)\"}", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals(untouched, local.lastModified());
    }

    @Test
    public void aBonusCodeTheServerIssuedIsRedeemedOncePerDeviceAndAnUnknownOneRefused() throws Exception {
        // The server issues a code worth 500 drugs, and redeeming it returns that bonus as JSON.
        String code = server.issueCode("{\"drugs\":500}");
        Reply<String> used = new Reply<>();
        sqba.useGeneratedCode(code, used);
        assertEquals(500, new ObjectMapper().readTree(used.await().value()).get("drugs").asInt());

        Reply<String> again = new Reply<>();
        // Redeeming the same code again from the same device fails.
        sqba.useGeneratedCode(code, again);
        assertNotNull(again.await().error);

        Reply<String> unknown = new Reply<>();
        // The same code with every '-' removed is refused as well.
        sqba.useGeneratedCode(code.replace("-", ""), unknown);
        assertNotNull(unknown.await().error);
    }

    @Test
    public void aGeneratedCodeCarriesItsBonus() throws Exception {
        Reply<String> generated = new Reply<>();
        // A code generated by this device carries the given JSON, and redeeming it returns the
        // same amount.
        sqba.generateCodeWithBonus(UseTypeBonus.MASS, "{\"drugs\": 123456}", generated);
        String code = generated.await().value();

        Reply<String> used = new Reply<>();
        sqba.useGeneratedCode(code, used);
        assertEquals(123456, new ObjectMapper().readTree(used.await().value()).get("drugs").asInt());
    }

    @Test
    public void anAndroidPurchaseIsVerifiedOnlyWhenSignedByTheStoreAndNotSeenBefore() throws Exception {
        // The purchase token includes appId, so each test run submits a token the server has not
        // seen.
        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.torromex.animarium\",\"productId\":\"drugs_1\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + appId + "\"}";
        String signature = server.signPurchase(data);

        // A signature over other data fails. The correct signature passes once, and the same pair
        // fails on the second try.
        assertFalse(checkAndroid(server.signPurchase("{}"), data));
        assertTrue(checkAndroid(signature, data));
        assertFalse(checkAndroid(signature, data));
    }

    private boolean checkAndroid(String signature, String data) throws InterruptedException {
        Reply<Boolean> checked = new Reply<>();
        // The first argument is the price, 0.99.
        sqba.checkBillingAndroid(0.99f, signature, data, checked);
        return checked.await().value();
    }

    @Test
    public void anIosReceiptIsVerifiedForItsOwnProductOnce() throws Exception {
        String receipt = server.iosReceipt("drugs_1");
        // Checking against the wrong product fails without using the receipt up, since drugs_1
        // then passes once and fails the second time.
        assertFalse(checkIos(receipt, "drugs_2"));
        assertTrue(checkIos(receipt, "drugs_1"));
        assertFalse(checkIos(receipt, "drugs_1"));
    }

    private boolean checkIos(String receipt, String productId) throws InterruptedException {
        Reply<Boolean> checked = new Reply<>();
        sqba.checkBillingIos(receipt, productId, 0.99f, "USD", checked);
        return checked.await().value();
    }

    @Test
    public void installsByRefLinkCountOnceAndEachRewardIsTakenOnce() throws Exception {
        // Spaced by 10, so the player ids referrer+1 to referrer+3 cannot meet another test's
        // referrer. For example, a RUN value of 41236 gives 412360 and players 412361 to 412363.
        int referrer = RUN.incrementAndGet() * 10;
        sqba.initReferrals(referrer);
        sqba.setReferralsServerUrl(server.url());
        Reply<String> link = new Reply<>();
        sqba.getReferralsLink(link);
        String refLink = link.await().value();

        // The first check counts the install; a second check for the same player returns false.
        assertTrue(installThrough(refLink, referrer + 1));
        Reply<Boolean> twice = new Reply<>();
        sqba.referralsCheckInstallationByRefLink(twice);
        assertFalse(twice.await().value());
        assertTrue(installThrough(refLink, referrer + 2));

        // Switches back to the referrer before taking rewards: two installs yield 2, one more
        // yields 1, and a further call with nothing new yields 0.
        sqba.initReferrals(referrer);
        assertEquals(2, takeReward());
        assertTrue(installThrough(refLink, referrer + 3));
        sqba.initReferrals(referrer);
        assertEquals(1, takeReward());
        assertEquals(0, takeReward());
    }

    /** A new player opens the link, installs, and the game asks whether the install came by it. */
    private boolean installThrough(String refLink, int player) throws Exception {
        // Opens the link and reads the page to its end before the player's install is checked.
        try (InputStream page = new URL(refLink).openStream()) {
            while (page.read() != -1) {
                // the browser reads the page
            }
        }
        // From here the manager acts as the new player.
        sqba.initReferrals(player);
        Reply<Boolean> installed = new Reply<>();
        sqba.referralsCheckInstallationByRefLink(installed);
        return installed.await().value();
    }

    private int takeReward() throws InterruptedException {
        Reply<Integer> reward = new Reply<>();
        sqba.takeReward(reward);
        return reward.await().value();
    }

    @Test
    public void bannersAreDownloadedUnzippedAndMarkedUsed() throws Exception {
        String id = "banner-" + appId;
        server.addBanner(id, BannerType.NONE.name(), "com.example.othergame.one");
        Modules modules = new Modules();
        // Only bunnesr is switched on for this check.
        modules.bunnesr = true;
        Reply<Void> checked = new Reply<>();
        sqba.updateVersionsIos(7, "1.0", "Robolectric", modules, BannerType.NONE, true, checked);
        assertNull(checked.await().error);

        Reply<List<LocalBanner>> updated = new Reply<>();
        sqba.updateBanners(updated);
        List<LocalBanner> banners = updated.await().value();
        assertEquals(1, banners.size());
        assertEquals(id, banners.get(0).getId());
        // After download and unzip, the portrait path points to an existing file.
        assertTrue(new File(banners.get(0).getPortraitPath()).isFile());

        // The banner counts as not used until useBanner is called with its id.
        assertEquals(1, sqba.getNotUsedBanners().size());
        sqba.useBanner(id);
        assertTrue(sqba.getNotUsedBanners().isEmpty());
    }

    private File write(String name, byte[] content) throws IOException {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** A callback the test waits for; Retrofit answers on the main looper, which it runs meanwhile. */
    static class Reply<T> implements Callback<T> {
        /**
         * Counted down once by whichever callback arrives; await waits for it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private T value;
        /**
         * Package-private so tests read it directly; null means the call succeeded.
         */
        Exception error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void onFail(Exception e) {
            error = e;
            done.countDown();
        }

        Reply<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            // Waits in 10 ms slices and idles the main looper between them, so queued callbacks
            // run on this thread. It fails once 15 seconds pass.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no answer", System.currentTimeMillis() < end);
            }
            return this;
        }

        /**
         * Turns a failure into an AssertionError that carries the cause, so tests can use the
         * value directly.
         */
        T value() {
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }
}
