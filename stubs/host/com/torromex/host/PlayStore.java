// Stand-in for Google Play's billing service (in-app billing v3) on the phone: bound for the billing
// intent, it answers as a store where nothing is bought: no owned purchases, no SKU details (the game
// then shows its own prices) unless a test lists a price, and its purchase screen is cancelled. Only
// tests may make it paid:
// then the purchase screen returns the purchase data ({productId, purchaseState 0 (purchased),
// purchaseToken}) and its signature.
package com.torromex.host;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.host.server.GameServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayStore extends IInAppBillingService.Stub {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    /** The action of the purchase screen's intent. */
    public static final String PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String TAG = "PlayStore";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private boolean paid;
    private final Map<String, String> prices = new ConcurrentHashMap<>();

    /** For tests only: whether the purchase screen completes purchases. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** For tests only: the store lists {@code sku} at {@code price}. */
    public void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                details.add(new ObjectMapper().createObjectNode().put("productId", sku).put("price", prices.get(sku)).toString());
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(PURCHASE).setPackage(PACKAGE).putExtra("sku", sku).putExtra("payload", developerPayload);
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumed " + purchaseToken);
        return OK;
    }

    /** The purchase screen, started with {@link #getBuyIntent}'s intent. */
    ActivityResult answer(Intent screen) {
        String sku = screen.getStringExtra("sku");
        if (!paid) {
            Log.i(TAG, "purchase of " + sku + " cancelled");
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtras(answer(USER_CANCELED)));
        }
        String data = new ObjectMapper().createObjectNode()
                .put("productId", sku)
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .toString();
        Log.i(TAG, "bought " + data);
        return new ActivityResult(Activity.RESULT_OK, new Intent().putExtras(answer(OK))
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature(data)));
    }

    /** Signed with the store key that the game's server stand-in checks purchases against. */
    private static String signature(String data) {
        try {
            return GameServer.shared().signPurchase(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
