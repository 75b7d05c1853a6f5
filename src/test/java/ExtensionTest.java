/*
 * Base for the extension tests under Robolectric, standing in for the AIR host. Before each test
 * it clears static function state and starts AIR's activity. load then builds an extension's
 * context and function map, and call invokes a function by name with Integer or String arguments.
 * events, started, screenResult and log read back what the extension produced.
 */
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.func.GoogleFunc;
import com.google.func.TwitterFunc;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Does the AIR host's part: AIR's app activity, an extension's context and calls by name. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTest {
    /**
     * The bind actions that the billing and advertising-ID clients put in their intents;
     * registerService keys on them.
     */
    static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";
    static final String AD_IDS = "com.google.android.gms.ads.identifier.service.START";
    protected Activity air;
    protected FREContext context;
    protected Map<String, FREFunction> functions;

    @Before
    public void startAir() {
        // Static state outlives a test, so it is reset before each one; otherwise a helper, cached
        // inventory or context would carry into the next.
        GoogleFunc.context = null;
        GoogleFunc.mHelper = null;
        GoogleFunc.inventory.clear();
        TwitterFunc.context = null;
        // setup runs the activity through create, start and resume; started() reads the activities
        // it launches.
        air = Robolectric.buildActivity(AppEntry.class).setup().get();
    }

    protected void load(FREExtension extension) {
        // initialize must come before createContext, as the host does.
        extension.initialize();
        context = extension.createContext("");
        functions = context.getFunctions();
    }

    /** Makes the binder the device's service that bindService finds for the action and package. */
    protected static void registerService(String action, String pkg, IBinder service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, action), service);
    }

    protected void call(String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only Integer and String are supported; any other type throws ClassCastException.
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        // Each function must return null, and an unknown name throws NullPointerException here.
        assertNull(functions.get(function).call(context, objects));
    }

    /** The status events as "code|level", once the main looper and the background work settle. */
    protected List<String> events() throws InterruptedException {
        // Polls every 20 ms and stops after 10 polls in a row with no change in the event count,
        // about 200 ms of quiet.
        for (int quiet = 0, seen = -1; quiet < 10; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (seen != context.statusEvents.size()) {
                seen = context.statusEvents.size();
                quiet = 0;
            }
        }
        List<String> events = new ArrayList<String>();
        // Events accumulate over the test, so each call returns all of them, not just the new
        // ones.
        for (String[] event : context.statusEvents) {
            events.add(event[0] + "|" + event[1]);
        }
        return events;
    }

    protected Intent started() {
        // Null when no started activity is left; each call consumes one.
        return shadowOf(air).getNextStartedActivity();
    }

    /** Hands a screen's result back through AIR's activity. */
    protected void screenResult(Intent screen, int resultCode, Intent data) {
        shadowOf(air).receiveResult(screen, resultCode, data);
    }

    protected static String log(String tag) {
        // Each message ends with a newline, so a tag with no logs gives the empty string.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }
}
