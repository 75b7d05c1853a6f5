/*
 * Serves as the extension context the AIR runtime talks to: it exposes three native functions by
 * name and listens for activity results from the AIR activity wrapper. Each result is routed to
 * the Facebook callback manager, the Google sign-in flow or the Twitter auth client. Sign-in
 * outcomes go back to script as status events through the static context each function class
 * keeps. It registers for results on construction and unregisters in dispose, so the two must pair
 * up.
 */
package com.google.ane;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.func.FacebookFunc;
import com.google.func.GoogleFunc;
import com.google.func.TwitterFunc;

import java.util.HashMap;
import java.util.Map;

public class GoogleContext extends FREContext implements ActivityResultCallback{
	
    private AndroidActivityWrapper aaw;

	public GoogleContext(){
		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		aaw.addActivityResultListener(this);
	}
	
	@Override
	public void dispose() {
		aaw.removeActivityResultListener(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Script looks functions up by these exact keys; each getFunctions call builds fresh
		// function instances, so per-instance state such as TwitterFunc's config starts empty
		// again.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();  
		functionMap.put("GoogleFunc", new GoogleFunc());
		functionMap.put("TwitterFunc", new TwitterFunc());
		functionMap.put("FacebookFunc", new FacebookFunc());

		return functionMap;  
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // The Facebook manager sees every result whatever the request code, and it stays null
        // until a Facebook login has been started.
        if(FacebookFunc.callbackManager != null) {
        	FacebookFunc.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        
        // 3670 must match the request code GoogleFunc.signIn passes to startActivityForResult.
        if (requestCode == 3670) { //google callback
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
    	}else if(requestCode == TwitterFunc.getTwitterAuthClient().getRequestCode()) {
    		TwitterFunc.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
    	}
	}

	/**
	 * Shows a long toast on the Google context's activity if one is set, otherwise on the Twitter
	 * one; with neither set nothing is shown.
	 */
	public static void displayResultText(String text) {
		if(GoogleFunc.context != null) {
    	    Toast.makeText(GoogleFunc.context.getActivity(), text, Toast.LENGTH_LONG).show();
		}else if(TwitterFunc.context != null) {
    	    Toast.makeText(TwitterFunc.context.getActivity(), text, Toast.LENGTH_LONG).show();
		}
	}
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which lands in the catch; on
            // success the event carries 'ok|id,idToken', so id 42 and token t give 'ok|42,t'.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if(account != null) {
        		Log.i("tyq","用户名是:"+account.getDisplayName());
        		Log.i("tyq","用户Id是:"+account.getId());
        		if(GoogleFunc.context != null) {
        			GoogleFunc.context.dispatchStatusEventAsync("", "ok"+"|"+account.getId()+","+account.getIdToken());
        		}
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
        	Log.w("tyq", "signInResult:failed code=" + e.getStatusCode());
        	GoogleContext.displayResultText("login failed");
        }
    }
}
