/*
 * Handles the tweet composer's result broadcasts: success and failure each show a message through
 * GoogleContext, and success also sends an "ok" status event to the extension context held in
 * TwitterFunc. Cancel broadcasts are matched but take no action.
 */
package com.google.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.google.ane.GoogleContext;
import com.google.func.TwitterFunc;

public class MyResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
			// handle success action
			GoogleContext.displayResultText("Tweet success");	
			// The static context may not be set when the broadcast arrives, so the status event is
			// sent only when one exists; without the check a success broadcast would throw.
			if (TwitterFunc.context != null) {
				TwitterFunc.context.dispatchStatusEventAsync("", "ok");			
			}

		} else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
			// handle failure action
			GoogleContext.displayResultText("Failed to compose Tweet. Please try again");	
		} else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
			// handle cancel action
		}
	}

	void hideSoftInputFromWindow(Context context) 
	{
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TwitterFunc.context.getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

}
