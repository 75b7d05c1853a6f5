/*
 * Handles Twitter login, logout and tweet sharing for script, chosen by the integer in the first
 * argument, with the consumer key and secret in the next two arguments of every call. The SDK is
 * initialized once per instance. Login reuses a cached active session when one exists; otherwise a
 * shared auth client runs the authorization, and GoogleContext forwards its activity result back.
 * Sharing logs in first when needed and then opens the tweet composer, optionally with an image
 * exposed through a FileProvider.
 */
package com.google.func;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.ane.GoogleContext;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;

public class TwitterFunc implements FREFunction {

  	static String PREFERENCE_NAME = "twitter_oauth";
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    
    static String TWITTER_CONSUMER_KEY = "Your consumer key";
    static String TWITTER_CONSUMER_SECRET = "Your consumer secret";
    static String TWITTER_CALLBACK_URL = "http://game.example/";
    // Twitter oauth urls
    static final String URL_TWITTER_AUTH = "auth_url";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	/**
	 * Set on every call; callbacks and GoogleContext use it for events, toasts and activities.
	 */
	public static FREContext context;
   
	/**
	 * One auth client shared by login and by GoogleContext's request-code routing; create it only
	 * through getTwitterAuthClient.
	 */
	static TwitterAuthClient authClient;
	
	/**
	 * Per instance, so a new context with fresh function objects initializes the SDK again.
	 */
	TwitterConfig config;

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
		TwitterFunc.context = freContext;
		try{
			int funcNum = args[0].getAsInt();
			// The static key and secret are overwritten on every call, but only the values present
			// when config is first built reach the SDK.
			TWITTER_CONSUMER_KEY = args[1].getAsString();
			TWITTER_CONSUMER_SECRET = args[2].getAsString();
			if(config == null) {
		        config = new TwitterConfig.Builder(TwitterFunc.context.getActivity())
		                .twitterAuthConfig(new TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET))
		                .build();
		        Twitter.initialize(config);
			}
			switch(funcNum) {
			case 0: {//login
				TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
				// A cached session answers at once with 'ok|token,secret' and no login screen, so
				// token t1 and secret s1 give 'ok|t1,s1'.
				if (session != null) {
					TwitterAuthToken authToken = session.getAuthToken();
					String token = authToken.token;
					String secret = authToken.secret;

					String tokenAndSecret = "ok"+"|"+token+","+secret;
					TwitterFunc.context.dispatchStatusEventAsync("", tokenAndSecret);
			        	 
					Log.d("tyq", "cache session.getUserId()="+session.getUserId());
					Log.d("tyq", "cache session.getUserName()="+session.getUserName());
				}else {
					startLoginTwitter(false,"","","");
				}
			}break;
			case 1: {//logout
				TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
				if (session != null) {
					TwitterCore.getInstance().getSessionManager().clearActiveSession();
				}
			}break;
			case 2: {//share
				TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
				if (session != null) {
					// Share arguments are args[3] for hashtags, args[4] for text and args[5] for
					// an image path, which may be empty.
					doShare(session,args[4].getAsString(),args[3].getAsString(),args[5].getAsString());
				}else {
					// Without a session the share details are carried into the login callback, and
					// the composer opens once login succeeds.
					startLoginTwitter(true,args[4].getAsString(),args[3].getAsString(),args[5].getAsString());
				}
			}break;
			}
		}catch(Exception e) {
			Log.e(getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}
    /**
     * Opens the composer for the user to send; this method reports nothing back to script.
     */
    private void doShare(TwitterSession session,String text,String tags,String path) {
        ComposerActivity.Builder builder = new ComposerActivity.Builder(TwitterFunc.context.getActivity())
        .session(session)
        .text(text)
        .hashtags(tags);
        
        // An empty path means text only. Otherwise the file is shared through a FileProvider whose
        // authority is the package name plus '.file_provider', such as
        // com.example.game.file_provider, which must match the provider declared for the app.
        if(!path.isEmpty()) {
        	builder.image(FileProvider.getUriForFile(TwitterFunc.context.getActivity(), TwitterFunc.context.getActivity().getPackageName()+".file_provider", new File(path)));
        }
        
        Intent intent = builder.createIntent();
        TwitterFunc.context.getActivity().startActivity(intent);
    }
    
    public static TwitterAuthClient getTwitterAuthClient() {
    	if(authClient == null) {
    		// The null check is repeated under the class lock so that concurrent first calls
    		// create only one client.
    		synchronized (TwitterFunc.class) {
    			if(authClient == null) {
    				authClient = new TwitterAuthClient();
    			}
    		}
    	}
    	return authClient;
    }
    
    /**
     * forShare picks what happens after a successful login: opening the composer with the given
     * text, tag and image, or sending the token event.
     */
    public void startLoginTwitter(boolean forShare,String text,String tag,String img) {
        getTwitterAuthClient().authorize(TwitterFunc.context.getActivity(), new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                    	// Reads the session manager's active session rather than the callback's
                    	// result.
                    	TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                        if(forShare) {
                        	doShare(session,text,tag,img);
                        }else {
                        	TwitterAuthToken authToken = session.getAuthToken();
                        	String token = authToken.token;
                        	String secret = authToken.secret;

                        	String tokenAndSecret = "ok"+"|"+token+","+secret;
                        	TwitterFunc.context.dispatchStatusEventAsync("", tokenAndSecret);
                        	
                        	Log.d("tyq", "session.getUserId()="+session.getUserId());
                        	Log.d("tyq", "session.getUserName()="+session.getUserName());
                        }
                    }
                    @Override
                    public void failure(TwitterException exception) {
                    	// A failure shows a toast through GoogleContext, which prefers the Google
                    	// context's activity when one is set; script gets no event.
                    	GoogleContext.displayResultText("login failed");
                    }
        });
    }
    
}
