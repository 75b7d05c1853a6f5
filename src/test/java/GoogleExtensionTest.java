/*
 * Drives GoogleExtension through GoogleFunc, TwitterFunc and FacebookFunc, each called with a
 * numeric action and then string arguments, and checks the screens it opens, the events it
 * reports, its toasts and its log lines. A test answers a screen with screenResult on the intent
 * from started(), which gives null when nothing was opened. Each successful sign-in, fresh or
 * remembered, adds one event carrying the id and token from the screen's result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.google.ane.GoogleExtension;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class GoogleExtensionTest extends ExtensionTest {
    /**
     * Prefix of the composer's broadcast actions; the failure test appends UPLOAD_FAILURE and
     * TWEET_COMPOSE_CANCEL to it.
     */
    static final String TWEET = "com.twitter.sdk.android.tweetcomposer.";

    @Before
    public void loadExtension() {
        load(new GoogleExtension());
    }

    /**
     * Answers the authorize screen with token "tk" and secret "ts", which the event then reports
     * as "tk,ts".
     */
    private void twitterScreenSignsIn(Intent screen) {
        assertEquals("com.twitter.sdk.android.AUTHORIZE", screen.getAction());
        screenResult(screen, Activity.RESULT_OK, new Intent().putExtra("token", "tk").putExtra("secret", "ts"));
    }

    @Test
    public void googleSignInFailsThenSucceedsThenIsCached() throws Exception {
        call("GoogleFunc", 0, "client-id");
        screenResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("login failed", ShadowToast.getTextOfLatestToast());

        call("GoogleFunc", 0, "client-id");
        Intent screen = started();
        // The client ID argument reaches the sign-in screen as its server client ID.
        assertEquals("client-id", screen.getStringExtra("serverClientId"));
        screenResult(screen, Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("idToken", "tok"));
        // A third call opens no screen yet reports the same account again, hence two equal events.
        call("GoogleFunc", 0, "client-id");
        assertNull(started());
        assertEquals(Arrays.asList("|ok|42,tok", "|ok|42,tok"), events());
    }

    @Test
    public void emptyClientIdStartsNoSignIn() throws Exception {
        call("GoogleFunc", 0, "");
        assertNull(started());
        assertTrue(events().isEmpty());
    }

    @Test
    public void analyticsEventLogsEachValueAsString() {
        // Action 5 takes an event name and a JSON object of parameters; only the text of the
        // FirebaseAnalytics log line is checked.
        call("GoogleFunc", 5, "level_up", "{\"level\":3,\"mode\":\"hard\"}");
        String logged = log("FirebaseAnalytics");
        assertTrue(logged, logged.startsWith("logEvent level_up") && logged.contains("level=3") && logged.contains("mode=hard"));
    }

    @Test
    public void twitterLoginFailsThenKeepsSessionUntilLogout() throws Exception {
        call("TwitterFunc", 0, "key", "secret");
        screenResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("login failed", ShadowToast.getTextOfLatestToast());

        call("TwitterFunc", 0, "key", "secret");
        twitterScreenSignsIn(started());
        // A kept session is reported again without opening a screen.
        call("TwitterFunc", 0, "key", "secret");
        assertNull(started());
        assertEquals(Arrays.asList("|ok|tk,ts", "|ok|tk,ts"), events());

        // After action 1, action 0 opens the authorize screen again, so action 1 drops the kept
        // session.
        call("TwitterFunc", 1, "key", "secret");
        call("TwitterFunc", 0, "key", "secret");
        assertNotNull(started());
    }

    @Test
    public void shareLogsInFirstThenTweetsTextTagsAndImage() throws Exception {
        File image = new File(air.getCacheDir(), "shot.png");
        image.createNewFile();
        // Action 2 takes hashtags, text and an image path; with no session it opens the authorize
        // screen before the composer.
        call("TwitterFunc", 2, "key", "secret", "#game", "hello", image.getPath());
        twitterScreenSignsIn(started());
        Intent composer = started();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("hello", composer.getStringExtra("text"));
        assertEquals("#game", composer.getStringExtra("hashtags"));
        Uri uri = composer.getParcelableExtra("image");
        // The image is shared as a content URI of the com.google.ane.file_provider authority:
        // "root" followed by the file's canonical path.
        assertEquals("content://com.google.ane.file_provider/root" + image.getCanonicalPath(), uri.toString());

        // Running the composer screen ends in one event with no values and a success toast.
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        assertEquals(Collections.singletonList("|ok"), events());
        assertEquals("Tweet success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetFailureToastsAndCancelDoesNothing() throws Exception {
        call("TwitterFunc", 1, "key", "secret");
        // setPackage keeps the broadcast to this app; a failed upload shows a toast but adds no
        // event.
        air.sendBroadcast(new Intent(TWEET + "UPLOAD_FAILURE").setPackage(air.getPackageName()));
        assertTrue(events().isEmpty());
        assertEquals("Failed to compose Tweet. Please try again", ShadowToast.getTextOfLatestToast());
        air.sendBroadcast(new Intent(TWEET + "TWEET_COMPOSE_CANCEL").setPackage(air.getPackageName()));
        assertTrue(events().isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void facebookLoginThenLogout() throws Exception {
        call("FacebookFunc", 0);
        // Answering the Facebook screen sets the current access token, and action 1 clears it
        // again.
        screenResult(started(), Activity.RESULT_OK, new Intent().putExtra("userId", "7").putExtra("token", "fb"));
        assertEquals(Collections.singletonList("|ok|7,fb"), events());
        assertNotNull(AccessToken.getCurrentAccessToken());
        call("FacebookFunc", 1);
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
