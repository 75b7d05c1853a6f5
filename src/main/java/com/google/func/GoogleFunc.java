/*
 * Bridges script to Google sign-in, in-app billing and Firebase Analytics, with the operation
 * picked by the integer in the first argument. Sign-in builds its client once from a server client
 * id and tries a silent sign-in before launching the interactive one, whose result comes back
 * through GoogleContext. Billing shares one static IabHelper. An inventory query fills the static
 * purchase map and reports purchases and prices as two status events, and a later consume looks
 * its purchase up in that map, so a query must come before a consume.
 */
package com.google.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.activity.PayActivity;
import com.google.ane.GoogleContext;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;
import com.google.util.SkuDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class GoogleFunc implements FREFunction, Executor {

	/**
	 * Set on every call and read by callbacks and by GoogleContext, so events go to the context of
	 * the latest call.
	 */
	public static FREContext context;
	
	/**
	 * Stays empty until a login call supplies one; while it is empty no sign-in client is built.
	 */
	private String serverClientId = "";
	private GoogleSignInClient mGoogleSignInClient;
	
	/**
	 * SKUs of the most recent inventory query; the inventory listener iterates these when results
	 * arrive.
	 */
	String[] products;
	/**
	 * Maps each SKU to the owned purchase found by the inventory listener; the consume operation
	 * reads it.
	 */
	public static Map<String, Purchase> inventory = new HashMap<String, Purchase>();
	// The helper object
    public static IabHelper mHelper;
  	private FirebaseAnalytics mFirebaseAnalytics;

    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A failed setup nulls the helper, so a callback arriving after that does nothing.
			if (mHelper == null) return;
			String skuDetails_rt = "";
			String purchase_rt = "";
            // On failure neither event is sent, so script hears nothing back.
            if (result.isFailure()) {
                Log.e("tyq","Failed to query inventory: " + result);
                return;
            }
			for (String item: products){
				Purchase purchase = inventory.getPurchase(item);
	            if (purchase != null){
	                // Each owned item adds its SKU, original JSON and signature joined by the
	                // literal separators shown, with each entry ending in '{|}'.
	                purchase_rt = purchase_rt.concat(item+"{:}"+purchase.getOriginalJson()+"{jdzd}"+purchase.getSignature()+"{|}");
					GoogleFunc.inventory.put(item,purchase);
					Log.d("tyq", "Query Purchase:"+purchase.getOriginalJson());
	            }
				
				SkuDetails skuDetails = inventory.getSkuDetails(item);
	            if(skuDetails != null) {
	            	// Priced items add 'sku:price|'; with SKUs a and b and only b priced at $1,
	            	// the result is 'b:$1|'.
	            	skuDetails_rt = skuDetails_rt.concat(item+":"+skuDetails.getPrice()+"|");
					Log.d("tyq", "Query "+skuDetails.toString());
	            }	
			} 
            // Both events are sent even when empty, and the event code names which list each one
            // carries.
            GoogleFunc.context.dispatchStatusEventAsync("purchase_rt", purchase_rt);
            GoogleFunc.context.dispatchStatusEventAsync("skuDetails_rt", skuDetails_rt);
          }
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs; script gets no event when a consume finishes.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("tyq", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        }
    };
	
	/**
	 * Builds the sign-in client at most once; a later call with a different server client id keeps
	 * the first client.
	 */
	private void initGoogleApiClient() {
		if(mGoogleSignInClient != null) {
			return;
		}
		if(serverClientId.isEmpty()) {
			return;
		}
		
		// Requests an ID token for the server client id plus the account id, which together form
		// the login payload.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(serverClientId).requestId().build();

		try {
        	// A failure here leaves the client null, which signIn then reports as a failed login.
        	mGoogleSignInClient = GoogleSignIn.getClient(GoogleFunc.context.getActivity(),	gso);
		}catch(Throwable e) {
			Log.e(getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
		GoogleFunc.context = freContext;
		try{
			// The arguments after the selector depend on the operation; a missing argument throws
			// and is caught below.
			int funcNum = args[0].getAsInt();
			switch(funcNum) {
			case 0: {//login
				serverClientId = args[1].getAsString();
				initGoogleApiClient();
				signIn();
			}break;
			case 1: {//logout
				
			}break;
			case 2: {//queryInventoryAsync
				Log.d("tyq", "Environment.getExternalStorageDirectory()="+Environment.getExternalStorageDirectory().toString());
		
				Log.d("tyq", args[1].getAsString());
				
				// args[1] is a comma-separated SKU list and args[2] the billing public key, so
				// 'a,b' queries SKUs a and b.
				String base64EncodedPublicKey = args[2].getAsString();
				String[] products = args[1].getAsString().split(",");
				
				queryInventoryAsync(products,base64EncodedPublicKey);
			}break;
			case 3: {//purchase-Activity
				// Purchasing runs in PayActivity, which receives the SKU, extra data and public
				// key as intent extras; this call returns at once.
				Intent intent = new Intent (GoogleFunc.context.getActivity(),
						PayActivity.class );
				intent.putExtra("sku", args[1].getAsString());
				intent.putExtra("extraData", args[2].getAsString());
				intent.putExtra("base64EncodedPublicKey", args[3].getAsString());
				GoogleFunc.context.getActivity().startActivity( intent );
			}break;
			case 4: {//consumeAsync
			    try {
			    	if (inventory != null){
			    		// Only SKUs found owned by an earlier inventory query can be consumed;
			    		// otherwise the call returns null with no event.
			    		final Purchase purchase = inventory.get(args[1].getAsString()); 
					    if (purchase == null || mHelper == null) return null;
					    
				    	// A disconnected helper is set up again first and the consume runs from
				    	// the setup callback; a failed setup clears the helper.
				    	if(mHelper.disconnected()) {
							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					        	public void onIabSetupFinished(IabResult result) {
					                Log.d("tyq", "Setup finished.");
					                if (!result.isSuccess()) {
					                      // Oh noes, there was a problem.
					                	  mHelper = null;
					                      Log.e("tyq", "Problem setting up in-app billing: " + result);
					                      return;
					                 }
					                if (mHelper == null) return;
					                
							  	    try {
									    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							  	    }catch (IabHelper.IabAsyncInProgressException e) {
						                Log.e("tyq", "Error consuming gas. Another async operation in progress.");
							  	    	 e.printStackTrace();
							  	    }
								 }
							  });
				    	}else {
				    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				    	}
			    	}
			    }catch (IabHelper.IabAsyncInProgressException e) {
		            Log.e("tyq", "Error consuming gas. Another async operation in progress.");
			    }
			}break;
			case 5: {//stat-Activity
				// The analytics instance is created on first use and reused after that.
				if(mFirebaseAnalytics == null) {
			        mFirebaseAnalytics = FirebaseAnalytics.getInstance(GoogleFunc.context.getActivity());
				}
				String name = args[1].getAsString();
				String extra = args[2].getAsString();
				// args[2] must be a JSON object, and each key becomes a string bundle parameter,
				// so {"lvl":"3"} logs lvl=3; invalid JSON throws and is logged below.
				JSONObject json = new JSONObject(extra);
				Iterator<String> itor = json.keys();
				Bundle bundle = new Bundle();
				while(itor.hasNext()) {
					String key = itor.next();
					bundle.putString(key, json.getString(key));
				}
				mFirebaseAnalytics.logEvent(name, bundle);
			}break;
			}
		}catch(Exception e) {
			// Exceptions are only logged and null is returned on every path, so results reach
			// script only through status events.
			Log.e(getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

    private void queryInventoryAsync(
    		final String[] products,
			final String base64EncodedPublicKey
    		) {
    	// Stored for the inventory listener, which runs later and reads this field rather than the
    	// argument.
    	this.products = products;

    	// The helper is created with the first public key only; later keys are ignored while it
    	// exists.
    	if(mHelper == null) {
	        // Create the helper, passing it our context and the public key to verify signatures with
	        mHelper = new IabHelper(GoogleFunc.context.getActivity(), base64EncodedPublicKey);
    	}

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    if(mHelper.disconnected()) {
	    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        	public void onIabSetupFinished(IabResult result) {
	                Log.d("tyq", "Setup finished.");
	                // Nulling the helper makes the next query build a fresh one.
	                if (!result.isSuccess()) {
	                      // Oh noes, there was a problem.
	                	  mHelper = null;
	                      Log.e("tyq", "Problem setting up in-app billing: " + result);
	                      return;
	                 }
	                if (mHelper == null) return;
	                
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	    		    Log.d("tyq", "Setup successful. Querying inventory.");
					try {
		    		    mHelper.queryInventoryAsync(true, Arrays.asList(products), null, mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
		                // A query that overlaps another billing operation is dropped with only a
		                // log line.
		                Log.e("tyq", "Error querying inventory. Another async operation in progress.");
					}
				 }
			  });
	    }else {
	    	// IAB is fully set up. Now, let's get an inventory of stuff we own.
			try {
			    mHelper.queryInventoryAsync(true, Arrays.asList(products), null, mGotInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
		        Log.e("tyq", "Error querying inventory. Another async operation in progress.");
			}
	    }
	}
	
	/**
	 * Tries a silent sign-in and falls back to the sign-in screen, whose result returns through
	 * GoogleContext.onActivityResult under request code 3670.
	 */
	private void signIn() {
		if(mGoogleSignInClient == null) {
			GoogleContext.displayResultText("login failed");
			return;
		}
		Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
		GoogleSignInAccount account = null;
		// isSuccessful is checked right away, so a silent sign-in still in progress counts as no
		// account and the interactive screen is shown.
		if(task.isSuccessful()) {
		    account = task.getResult();
		}
		
		if(account != null) {
    		Log.i("tyq","用户名是:"+account.getDisplayName());
    		Log.i("tyq","用户Id是:"+account.getId());
    		// Sends the same 'ok|id,idToken' payload as GoogleContext.handleSignInResult.
    		GoogleFunc.context.dispatchStatusEventAsync("", "ok"+"|"+account.getId()+","+account.getIdToken());
		}else {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			GoogleFunc.context.getActivity().startActivityForResult(signInIntent, 3670);
		}
	}

	@Override
	public void execute(Runnable runnable) {
		
	}
}
