/*
 * Connects the game's purchase model to Google Play In-app Billing version 3 through a bound
 * service. The constructor binds the service. Once it connects, prices for the supplier's shop
 * items are fetched on a background thread and applied on the main thread, and every owned in-app
 * item is consumed. requestPurchase starts the buy flow and records purchasedInAppId as the single
 * pending purchase. The hosting activity must forward onActivityResult, which validates the result
 * and reports it to the observer. onDestroy unbinds the service.
 */
package com.torromex.animarium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.animarium.model.shop.purchase.PurchasePlatformResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AndroidGooglePlayPurchaseResolver extends PurchasePlatformResolver {
    private static final String LOG_TAG = AndroidGooglePlayPurchaseResolver.class.getSimpleName();
    private static final String API_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    private static final int API_VERSION = 3;
    /**
     * Passed to startIntentSenderForResult so that onActivityResult can pick out the buy flow's
     * result from other activity results.
     */
    private static final int REQUEST_CODE = 42301;
    private Handler uiHandler;
    private Activity activity;
    /**
     * In-app id of the purchase in progress. While it is non-null, new requests are refused; it is
     * cleared by the notify helpers or by a failed buy-intent response.
     */
    private String purchasedInAppId;
    /**
     * Null until onServiceConnected runs and again after the service disconnects; requestPurchase
     * checks it before using it.
     */
    private IInAppBillingService service;
    private ObjectMapper mapper;

    /**
     * On connect, the binder is stored first because both queryAvailableItems and
     * consumeAllPurchases call through the service field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AndroidGooglePlayPurchaseResolver.this.service = IInAppBillingService.Stub.asInterface(service);
            queryAvailableItems();
            consumeAllPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AndroidGooglePlayPurchaseResolver.this.service = null;
        }
    };

    public AndroidGooglePlayPurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver platformObserver, Activity activity) {
        super(dataSupplier, platformObserver);

        this.activity = activity;
        // Bound to the main looper so that prices fetched on the worker thread are written to shop
        // items on the main thread.
        uiHandler = new Handler(Looper.getMainLooper());
        mapper = new ObjectMapper();

        // Binding requires the explicit Play Store package, because newer Android versions reject
        // implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends all shop item ids to getSkuDetails off the main thread, then matches the returned
     * product ids back to items through a map keyed by in-app id.
     */
    private void queryAvailableItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, ShopItem> shopItemMap = new HashMap<>();
                ArrayList<String> skuList = new ArrayList<String>();
                // If two items share an in-app id, the map keeps only the later one, so only that
                // item gets a price.
                for (ShopItem item : getSupplier().getShopItems()) {
                    skuList.add(item.getData().getInAppId());
                    shopItemMap.put(item.getData().getInAppId(), item);
                }

                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    Bundle skuDetails = service.getSkuDetails(API_VERSION, activity.getPackageName(), "inapp", query);
                    final int response = skuDetails.getInt("RESPONSE_CODE");
                    // A response code of 0 means success; any other code leaves the prices
                    // unchanged without reporting anything.
                    if (response == 0) {
                        final List<Pair<String, String>> skuPriceList = new ArrayList<Pair<String, String>>();
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        // Each entry is a JSON object; only its productId and price text are read.
                        for (String re : responseList) {
                            JsonNode t = mapper.readTree(re);
                            String sku = t.get("productId").textValue();
                            String price = t.get("price").textValue();
                            skuPriceList.add(new Pair<>(sku, price));
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair<String, String> p : skuPriceList) {
                                    ShopItem item = shopItemMap.get(p.key);
                                    // Returned product ids that match no shop item are skipped.
                                    if (item != null) {
                                        item.setPrice(p.value);
                                    }
                                }
                            }
                        });
                    }
                } catch (RemoteException | IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Pages through owned in-app items, consuming each one it finds a token for. The loop ends
     * when the response no longer carries a continuation token.
     */
    private void consumeAllPurchases() {
        try {
            String continuationToken = null;
            do {
                Bundle ownedItems = service.getPurchases(API_VERSION, activity.getPackageName(), "inapp", continuationToken);

                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    for (String purchaseData : purchaseDataList) {
                        try {
                            JsonNode t = mapper.readTree(purchaseData);
                            // The token is read from "token" first, then from "purchaseToken" if
                            // the first field is absent; entries with neither are left alone.
                            JsonNode tokenNode = t.get("token");
                            if (tokenNode == null) {
                                tokenNode = t.get("purchaseToken");
                            }
                            if (tokenNode != null) {
                                consume(tokenNode.textValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed consume is only printed; callers are not told about it.
     */
    private void consume(String token) {
        try {
            service.consumePurchase(API_VERSION, activity.getPackageName(), token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestPurchase(String inAppId) {
        if (purchasedInAppId != null) {
            getObserver().inAppCanceled(inAppId);
        } else if (service == null) {
            getObserver().inAppError(inAppId, new NullPointerException("Service not loaded yet"));
        } else {
            // Set before the remote call so that a second request arriving meanwhile is refused.
            purchasedInAppId = inAppId;
            try {
                String payload = UUID.randomUUID().toString();
                Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, activity.getPackageName(), inAppId, "inapp", payload);
                int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                if (responseCode != 0) {
                    getObserver().inAppError(inAppId, new Throwable("Response code is not 0"));
                    // Cleared so that a later request is not refused after this failed attempt.
                    purchasedInAppId = null;
                } else {
                    // The Play Store screen is started for result; its outcome returns through
                    // onActivityResult with REQUEST_CODE.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        getObserver().inAppError(inAppId, e);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                getObserver().inAppError(inAppId, e);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result is ignored unless it carries this resolver's request code and a purchase is
        // pending.
        if (purchasedInAppId != null && requestCode == REQUEST_CODE) {

            // Any result other than RESULT_OK, including a back press on the Play screen, is
            // reported as a cancel and clears the pending id.
            if (resultCode != Activity.RESULT_OK) {
                notifyInAppCanceled();
                return;
            }

            // A missing RESPONSE_CODE extra defaults to 0 and is treated as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (responseCode == 0) {
                if (purchaseData != null && dataSignature != null) {
                    try {
                        JsonNode jsonNode = mapper.readTree(purchaseData);
                        String sku = jsonNode.get("productId").textValue();
                        String purchaseToken = jsonNode.get("purchaseToken").textValue();

                        // The returned product must equal the pending id. Objects.equals also
                        // handles a null sku without throwing.
                        if (Objects.equals(sku, purchasedInAppId)) {
                            // The item is consumed before success is reported so it can be bought
                            // again later.
                            consume(purchaseToken);
                            notifyInAppSuccess(purchaseData, dataSignature);
                        } else {
                            notifyInAppError(new Exception("Incorrect SKU"));
                        }

                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                        notifyInAppError(e);
                    }
                } else {
                    notifyInAppError(new NullPointerException("PurchaseData or DataSignature is NULL"));
                }
            }
        }
    }

    /**
     * The service is unbound only while it is connected.
     */
    public void onDestroy() {
        if (service != null) {
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * The pending id is copied and cleared before the observer is called, so the observer can
     * start a new purchase from inside the callback. The same order holds in all three notify
     * helpers.
     */
    private void notifyInAppSuccess(String purchaseData, String dataSignature) {
        if (purchasedInAppId != null) {
            String inAppId = purchasedInAppId;
            purchasedInAppId = null;
            getObserver().inAppComplete(inAppId, purchaseData, dataSignature);
        }
    }

    private void notifyInAppCanceled() {
        if (purchasedInAppId != null) {
            String inAppId = purchasedInAppId;
            purchasedInAppId = null;
            getObserver().inAppCanceled(inAppId);
        }
    }

    private void notifyInAppError(Throwable t) {
        if (purchasedInAppId != null) {
            String inAppId = purchasedInAppId;
            purchasedInAppId = null;
            getObserver().inAppError(inAppId, t);
        }
    }
}
