// Stand-in for Twitter Kit: the tweet composer. Started, it posts the tweet that its
// intent holds, broadcasts UPLOAD_SUCCESS to the app (UPLOAD_FAILURE with no session) and finishes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent tweet = getIntent();
        // No compose screen is shown and nothing is sent over the network; a token extra alone
        // counts as posted.
        boolean posted = tweet.getStringExtra("token") != null;
        Log.i("TweetComposer", (posted ? "posted: " : "no session: ") + tweet.getStringExtra("text") + " "
                + tweet.getStringExtra("hashtags") + " " + tweet.getParcelableExtra("image"));
        sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + (posted ? "UPLOAD_SUCCESS" : "UPLOAD_FAILURE"))
                .setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            // A null session is silently skipped here, whereas Twitter Kit's builder throws
            // IllegalArgumentException.
            if (session != null) {
                intent.putExtra("token", session.getAuthToken().token).putExtra("secret", session.getAuthToken().secret);
            }
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("text", text);
            return this;
        }

        public Builder hashtags(String... hashtags) {
            intent.putExtra("hashtags", TextUtils.join(" ", hashtags));
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra("image", image);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
