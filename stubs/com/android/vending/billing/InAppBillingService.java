// Stand-in for the Google Play billing service (a billing service): a catalogue (product -> price)
// given by whoever registers it, and what was bought. It answers unpaid: a buy is refused as a
// cancelled purchase and nothing is owned. Only a test's own call to sellSignedWith lets it sell:
// the buy intent then holds the purchase screen's result, the purchase JSON signed (SHA1withRSA)
// with the test's private key.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Binder implements IInAppBillingService {
    private final Context context;
    private final Map<String, String> catalogue;
    /** Product -> {purchase JSON, signature, token}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private PrivateKey sellerKey;
    private int orders;

    public InAppBillingService(Context context, Map<String, String> catalogue) {
        this.context = context;
        this.catalogue = catalogue;
        attachInterface(this, DESCRIPTOR);
    }

    public void sellSignedWith(PrivateKey key) {
        sellerKey = key;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API 3 with type "inapp" gets 0 in this stub; other types, "subs" included, get 3,
        // though the Play billing service supports subscriptions.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":"
                        + JSONObject.quote(catalogue.get(sku)) + "}");
            }
        }
        Bundle bundle = new Bundle();
        // No RESPONSE_CODE is put in this bundle, unlike the Play service's reply, and each detail
        // holds only productId and price.
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (sellerKey == null) {
            bundle.putInt("RESPONSE_CODE", 1);
        } else if (!catalogue.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 4);
        } else {
            String token = "token" + ++orders;
            String json = "{\"orderId\":\"order" + orders + "\",\"packageName\":" + JSONObject.quote(packageName)
                    + ",\"productId\":" + JSONObject.quote(sku) + ",\"purchaseToken\":\"" + token
                    + "\",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}";
            String signature = sign(json);
            // Ownership starts when the buy intent is made, before any screen, and an owned
            // product sells again where the Play service answers 7.
            owned.put(sku, new String[] {json, signature, token});
            Intent screenResult = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screenResult, PendingIntent.FLAG_IMMUTABLE));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    private String sign(String json) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sellerKey);
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
