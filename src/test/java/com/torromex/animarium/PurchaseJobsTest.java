/*
 * Runs in-app purchases through the simulated Play store and game server, checking that the
 * player's drugs, brains and ads setting change only when a purchase succeeds. Four tests drive
 * the phone's screens by taps or blackout events and wait on the text shown. The last test calls
 * the purchase resolver directly, binding a PlayStore service into a plain activity and recording
 * the observer's callbacks in order. model() reads the game manager's current model each time, so
 * it always returns the model in use at that moment.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;
import com.torromex.host.PlayStore;
import com.torromex.host.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private static GameModel model() {
        return GameManager.getInstance().getGameModel();
    }

    @Test
    public void theDonateShopBuysThroughPlayOnlyWhenPaid() {
        Device phone = Shell.ready();
        BigInteger drugs = model().getDrugs();
        // The tap must open the donate shop, which the next check confirms by its "Lovely drugs"
        // text.
        phone.tap(40, 530);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "Lovely drugs");

        // The store is unpaid at this point, so the purchase is cancelled; the log must hold
        // exactly that single entry and the drug count must not change.
        phone.tap("0.99$");
        Play.waitFor(phone, () -> phone.screen().contains("Purchase failed"));
        assertEquals("[purchase of drugs_small cancelled]", Shell.log("PlayStore").toString());
        assertEquals(drugs, model().getDrugs());

        // From here on the simulated store completes purchases.
        phone.playStore.setPaid(true);
        phone.tap("0.99$");
        Play.waitFor(phone, () -> phone.screen().contains("Drugs bought"));
        // The 0.99$ item credits 50 drugs.
        assertEquals(drugs.add(BigInteger.valueOf(50)), model().getDrugs());
        phone.tap("2.99$");
        Play.waitFor(phone, () -> phone.screen().contains("Ads are off"));
        assertTrue(GameManager.getInstance().isAdsDisable());
        // The 2.99$ item turns ads off and credits no drugs, so the total stays at the earlier
        // +50.
        assertEquals(drugs.add(BigInteger.valueOf(50)), model().getDrugs());
    }

    @Test
    public void theLuckyOfferBuysThroughPlay() {
        Device phone = Shell.ready();
        // Resetting the lucky offer makes it available to buy; afterwards canBuyLuckyPack must be
        // false.
        GameManager.getInstance().resetLucky();
        BigInteger drugs = model().getDrugs();
        BigInteger brains = model().getBrains();
        // The lucky popup is opened by pushing its blackout event directly rather than by a tap.
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_LUCKY);
        phone.waitSeconds(0.5f);
        phone.playStore.setPaid(true);
        phone.tap("1.99$");
        Play.waitFor(phone, () -> phone.screen().contains("Drugs bought"));
        // The 1.99$ pack credits 500 drugs and 50 brains together.
        assertEquals(drugs.add(BigInteger.valueOf(500)), model().getDrugs());
        assertEquals(brains.add(BigInteger.valueOf(50)), model().getBrains());
        assertFalse(model().canBuyLuckyPack());
    }

    @Test
    public void pricesComeFromTheStoreElseFromTheConfig() {
        // Phone.start is used here instead of Shell.ready, so the store price can be set before
        // the test waits for the main screen.
        Device phone = Phone.start(null, null);
        phone.playStore.setPrice("drugs_small", "0,89 €");
        Play.waitFor(phone, () -> phone.currentScreen() instanceof MainScreen);
        // OPEN_DONATE is given the value 0 before it is sent.
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(0));
        phone.waitSeconds(0.5f);
        String screen = Play.shows(phone, "0,89 €");
        // Only drugs_small has a store price: its config price 0.99$ is replaced, while items
        // without one, such as the 4.99$ item, keep the config's text.
        assertTrue(screen.contains("4.99$") && !screen.contains("0.99$"));
    }

    @Test
    public void aPurchaseThatFailsTheBillingCheckCreditsNothing() {
        Device phone = Shell.ready();
        BigInteger drugs = model().getDrugs();
        // The purchase screen answers OK, but the signature is made over the same data with token
        // t2 instead of t1, so the signature does not match the data that is delivered.
        phone.answer(PlayStore.PURCHASE, screen -> {
            String data = "{\"productId\":\"" + screen.getStringExtra("sku") + "\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
            try {
                return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", GameServer.shared().signPurchase(data.replace("t1", "t2"))));
            } catch (java.io.IOException e) {
                // signPurchase can throw IOException, which the lambda cannot declare, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        phone.tap(40, 530);
        phone.waitSeconds(0.5f);
        phone.tap("0.99$");
        Play.waitFor(phone, () -> phone.screen().contains("Purchase failed"));
        // The failed billing check must leave the drug count unchanged.
        assertEquals(drugs, model().getDrugs());
    }

    @Test
    public void theResolverRefusesAPurchaseWhileOneIsPendingAndFailsWithoutPlay() {
        // A bare activity is enough to host the resolver and receive activity results.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding to the Play billing intent is routed to an in-process PlayStore instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.BIND).setPackage(PlayStore.PACKAGE), new ComponentName(PlayStore.PACKAGE, "Play"), new PlayStore());
        List<String> heard = new ArrayList<>();
        // The supplier offers no items and resolves every ID to null; the observer records each
        // callback with its item ID.
        AndroidGooglePlayPurchaseResolver resolver = new AndroidGooglePlayPurchaseResolver(new IPurchaseResolverDataSupplier() {
            @Override
            public Iterable<ShopItem> getShopItems() {
                return Collections.emptyList();
            }

            @Override
            public ShopItem getShopItemById(String purchaseId) {
                return null;
            }
        }, new IPlatformObserver() {
            @Override
            public void inAppComplete(String itemId, String ticket, String signature) {
                heard.add("complete " + itemId);
            }

            @Override
            public void inAppCanceled(String itemId) {
                heard.add("cancel " + itemId);
            }

            @Override
            public void inAppError(String itemId, Throwable reason) {
                heard.add("error " + itemId);
            }
        }, activity);

        resolver.requestPurchase("drugs_small");
        // Idling the main looper lets the service binding and the first purchase proceed before
        // the next requests.
        shadowOf(Looper.getMainLooper()).idle();
        resolver.requestPurchase("drugs_small");
        resolver.requestPurchase("drugs_large");
        resolver.onActivityResult(42301, Activity.RESULT_CANCELED, new Intent());
        resolver.requestPurchase("drugs_large");
        // The repeated small request, the large request while the small one is pending, the
        // cancelled activity result and the last large request together must produce exactly these
        // three callbacks, in this order.
        assertEquals("[error drugs_small, cancel drugs_large, cancel drugs_small]", heard.toString());
    }
}
