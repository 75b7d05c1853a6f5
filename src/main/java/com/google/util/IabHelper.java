/*
 * Connects to the Play billing service, then runs queries, purchases and consumes against it, each
 * reporting an IabResult to a listener. startSetup must succeed first, since every later service
 * call goes through mService, and only a successful setup sets it; a call before then throws
 * inside its try and reports -1002. queryInventoryAsync and consumeAsync make their service call
 * on a new thread and hand the result back through finishAsync. launchPurchaseFlow starts the buy
 * screen and leaves the operation open until handleActivityResult receives its result.
 * mAsyncInProgress is set by flagStartAsync and cleared by finishAsync, by a failed launch, or by
 * handleActivityResult.
 */
package com.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app billing client for the Play billing service. A purchase whose signature does not
 * verify against the app's base64 public key is neither owned nor a success. One async operation
 * runs at a time; listeners are called on the main thread.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative. IabResult treats anything other than 0 as failure, so
     * both read as failures.
     */
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context, so the helper keeps no Activity alive; binding, unbinding and the
     * package name all go through it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * finishAsync posts to this handler, so async listeners run on the main thread, not on the
     * worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only when setup reports billing supported; cleared when the service disconnects.
     */
    private IInAppBillingService mService;
    /**
     * The single-operation gate: true from flagStartAsync until the operation's listener is about
     * to run.
     */
    private boolean mAsyncInProgress;
    /**
     * The request code and listener of the purchase in flight. handleActivityResult matches on the
     * code and clears the listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // queryLocalInterface returns an object only for a binder implemented in this
                // process. A null binder, or any object that is not an IInAppBillingService,
                // leaves the response at 3, billing unavailable.
                IInterface service = binder == null ? null : binder.queryLocalInterface(IInAppBillingService.DESCRIPTOR);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service instanceof IInAppBillingService) {
                        response = ((IInAppBillingService) service).isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    // A throwing isBillingSupported is only logged. The response is still 3, so
                    // setup reports unavailable.
                    Log.e(TAG, "isBillingSupported failed: " + e);
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = (IInAppBillingService) service;
                    listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
                } else {
                    // On any failure the connection is released here and mService stays null, so
                    // later queries report -1002.
                    mContext.unbindService(this);
                    listener.onIabSetupFinished(new IabResult(response, "Billing service unavailable."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If binding itself is refused, the listener is called at once on the caller's thread, and
        // onServiceConnected never runs.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** True until setup connects the billing service, and again once it goes away. */
    public boolean disconnected() {
        return mService == null;
    }

    /** Owned in-app purchases and, when asked, moreItemSkus' details; subscriptions are not queried. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any thread starts if another operation is open; the listener is not called
        // in that case.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                // Details are fetched only when the purchases query came back OK. A failed
                // purchases query is the result as is: for example, response 6 gives IabResult(6,
                // ...) and no details are asked for.
                int response = queryPurchases(inv);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(inv, moreItemSkus);
                }
                result = new IabResult(response, "Inventory refresh done.");
            } catch (Exception e) {
                // Any exception, such as a null moreItemSkus or malformed purchase JSON, becomes
                // -1002. The listener still gets the inventory filled so far.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
            }
            final IabResult finalResult = result;
            finishAsync(() -> listener.onQueryInventoryFinished(finalResult, inv));
        }).start();
    }

    private int queryPurchases(Inventory inv) throws Exception {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The purchase and signature lists are paired by index. An entry whose signature does
            // not verify is dropped without changing the response code, so a refresh can be OK yet
            // own nothing.
            for (int i = 0; i < purchases.size(); i++) {
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
                    // Keyed by SKU, so a second purchase of the same SKU replaces the first.
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
            }
        }
        return response;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws Exception {
        Bundle query = new Bundle();
        // Copies the list into the ArrayList the Bundle needs. A null list throws here, and the
        // refresh reports -1002.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response == BILLING_RESPONSE_RESULT_OK) {
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                SkuDetails skuDetails = new SkuDetails(json);
                // Keyed by each JSON's productId. One entry missing productId or price throws and
                // fails the whole refresh.
                inv.mSkuMap.put(skuDetails.mSku, skuDetails);
            }
        }
        return response;
    }

    /** Starts the store's buy screen for result; a refused buy fails at once. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Unlike the other operations, this runs on the caller's thread. On success the gate stays
        // set until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before launching, so handleActivityResult can tell this purchase's result
                // from other results to the same activity.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item " + sku + ".");
        } catch (Exception e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to start the purchase of " + sku + ": " + e);
        }
        // A buy the store refused, or any exception, closes the operation here and calls the
        // listener directly, on this thread, with no purchase.
        mAsyncInProgress = false;
        listener.onIabPurchaseFinished(result, null);
    }

    /** False for a result that is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no purchase open the listener is null, so even a matching code, including the
        // initial 0, returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before the listener runs, so the same result cannot be delivered twice and the
        // listener can start a new operation.
        mPurchaseListener = null;
        mAsyncInProgress = false;
        // A missing data Intent reads as no extras. The response defaults to OK and both purchase
        // strings are null, so with RESULT_OK the outcome is -1003, verification failed.
        if (data == null) {
            data = new Intent();
        }
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // This starting value stands when the store reported success but the signature does not
        // verify.
        IabResult result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A cancelled or otherwise not-OK screen result reports code 1, whatever the store
            // said. With RESULT_OK and a store response of 7, the code is 7.
            result = new IabResult(resultCode == Activity.RESULT_OK ? response : 1, "Purchase not completed.");
        } else if (verifyPurchase(purchaseData, signature)) {
            try {
                purchase = new Purchase(purchaseData, signature);
                result = new IabResult(response, "Success");
            } catch (Exception e) {
                // Verified but unparseable JSON, or JSON without productId or purchaseToken,
                // reports -1002 and no purchase.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e);
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // Consumes by the purchase token, not the SKU; the store's response code becomes
                // the result unchanged.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                result = new IabResult(response, "Consume of " + purchase.getSku() + ".");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error consuming " + purchase.getSku() + ": " + e);
            }
            final IabResult finalResult = result;
            finishAsync(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    /** Ends the async operation and calls its listener, on the main thread. */
    private void finishAsync(final Runnable callListener) {
        mHandler.post(() -> {
            // Cleared before the listener runs, so the listener can start the next operation
            // without being refused.
            mAsyncInProgress = false;
            callListener.run();
        });
    }

    /** SHA1withRSA over the purchase JSON, against the app's X.509 public key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded and built on every call, so a malformed key makes every
            // verification false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed bytes are the purchase JSON in UTF-8, exactly as the store sent it; a
            // re-serialized string would not verify.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A null purchase or signature, bad base64 and key errors all land here and count as
            // not verified.
            Log.e(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
