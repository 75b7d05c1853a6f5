// Stand-in for Twitter Kit: opens the authorization screen for result. The screen's result holds the
// user's token and secret as the extras "token" and "secret", and "userId" and "userName".
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private Callback<TwitterSession> callback;

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second authorize replaces the waiting callback here, while Twitter Kit fails the new
        // request with an authorize-in-progress error.
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> pending = callback;
        if (requestCode != getRequestCode() || pending == null) {
            return;
        }
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            pending.failure(new TwitterException("Authorization failed"));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                data.getLongExtra("userId", 0), data.getStringExtra("userName"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        pending.success(new Result<TwitterSession>(session));
    }
}
