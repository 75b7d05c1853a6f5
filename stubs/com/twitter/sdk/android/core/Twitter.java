// Stand-in for Twitter Kit: initializing the kit starts it with no session.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore();
    }
}
