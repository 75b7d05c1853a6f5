/*
 * Handles Facebook login and logout for script, chosen by an integer in the first argument. The
 * SDK and one shared callback manager are set up on the first login only. GoogleContext forwards
 * activity results to that manager, which drives the registered callback and sends the access
 * token back as a status event.
 */
package com.google.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookFunc implements FREFunction {

	public static FREContext context;
	public static CallbackManager callbackManager;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
		FacebookFunc.context = freContext;
		try{
			int funcNum = args[0].getAsInt();
			switch(funcNum) {
			case 0: {//login
				// Setup runs once; later logins reuse the first manager and callback.
				if(callbackManager == null) {
					FacebookSdk.sdkInitialize(FacebookFunc.context.getActivity().getApplicationContext());
					callbackManager = CallbackManager.Factory.create();
					LoginManager.getInstance().registerCallback(callbackManager, 
							new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									// The payload is 'ok|userId,token', the same shape the Google
									// and Twitter paths send, so user 7 and token abc give
									// 'ok|7,abc'.
									String userIdAndToken = "ok"+"|"+loginResult.getAccessToken().getUserId()+","+loginResult.getAccessToken().getToken();
									Log.e("tyq", "登录成功: "+loginResult.getAccessToken().getUserId());
									FacebookFunc.context.dispatchStatusEventAsync("", userIdAndToken);
								}
					
								// Cancel and error are only logged; script gets no event for them.
								@Override
								public void onCancel() {
									Log.e("tyq", "登录取消");
								}
					
								@Override
								public void onError(FacebookException exception) {
									Log.e("tyq", "登录错误:" + exception.getMessage());
								} 
							});
				}
				LoginManager.getInstance().logInWithReadPermissions(FacebookFunc.context.getActivity(), Arrays.asList("public_profile"));
			}break;
			case 1: {//logout
				LoginManager.getInstance().logOut();
			}break;
			}
		}catch(Exception e) {
			// Any failure, including a missing first argument, is only logged, and the function
			// returns null in every case.
			Log.e(getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}

}
