package com.google.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.func.GoogleFunc;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

/**
 * Runs a single purchase and then finishes. It reads sku and extraData from the intent, plus
 * base64EncodedPublicKey when setup is needed.
 */
public class PayActivity extends Activity {


    // Debug tag, for logging
    final static String TAG = "tyq";

    // Callback for when a purchase is finished

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (GoogleFunc.mHelper == null) {
                return;
            }

            // The activity closes on both failure and success; only success sends an event.
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                finish();
                return;
            }

            // The purchase is cached by sku before the success event is dispatched.
            GoogleFunc.inventory.put(purchase.getSku(), purchase);

            finish();
            // The event code carries the purchase JSON and its signature joined by {jdzd}; the
            // level is "ok".
            GoogleFunc.context.dispatchStatusEventAsync(purchase.getOriginalJson() + "{jdzd}" + purchase.getSignature(), "ok");
        }
    };

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // A connected helper skips setup, and the key extra is not read.
        if (GoogleFunc.mHelper != null && !GoogleFunc.mHelper.disconnected()) {
            launchPurchaseFlow();
            return;
        }
        String base64EncodedPublicKey = getIntent().getStringExtra("base64EncodedPublicKey");
        // A helper that exists but is disconnected is kept and set up again with its original key.
        if (GoogleFunc.mHelper == null) {
            GoogleFunc.mHelper = new IabHelper(GoogleFunc.context.getActivity(), base64EncodedPublicKey);
        }
        Log.d(TAG, "Starting setup.");
        GoogleFunc.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    GoogleFunc.mHelper = null;
                    complain("Problem setting up in-app billing: " + result);
                    finish();
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (GoogleFunc.mHelper == null) return;

                // IAB is fully set up.
                launchPurchaseFlow();
            }
        });
    }

    private void launchPurchaseFlow() {
        String sku = getIntent().getStringExtra("sku");
        String extraData = getIntent().getStringExtra("extraData");
        try {
            GoogleFunc.mHelper.launchPurchaseFlow(this, sku, 0, mPurchaseFinishedListener, extraData);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Pass on the activity result to the helper for handling
        if (GoogleFunc.mHelper == null) {
            return;
        }
        if (!GoogleFunc.mHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

}
