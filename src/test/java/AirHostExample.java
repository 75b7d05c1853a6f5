/*
 * Runs one extension as an AIR host would, driven by system properties, and prints what the
 * extension does. ext names the extension class, calls lists the function calls, and prices fills
 * the fake store's catalogue. The fake billing and advertising-ID services are registered and
 * phone-state permission is granted before loading. After each call, settle prints the new status
 * events, toasts and started activities.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREExtension;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The start: does the AIR host's part (see README). */
public class AirHostExample extends ExtensionTest {
    /**
     * Counts already printed, kept across settle calls so each event and toast prints once.
     */
    private int events;
    private int toasts;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> prices = new LinkedHashMap<String, String>();
        // prices is comma-separated sku=price pairs; for example, gem=0.99,coin=1.99 maps gem to
        // 0.99. Entries without = are skipped.
        for (String price : System.getProperty("prices", "").split(",")) {
            if (price.contains("=")) {
                prices.put(price.split("=")[0], price.split("=")[1]);
            }
        }
        registerService(BILLING, "com.android.vending", new InAppBillingService(app, prices));
        registerService(AD_IDS, "com.google.android.gms", new AdvertisingIdService());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        load((FREExtension) Class.forName(System.getProperty("ext")).getDeclaredConstructor().newInstance());
        // calls is semicolon-separated name|arg|... entries; for example, GoogleFunc|2|gem|k calls
        // GoogleFunc with 2, gem and k.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            // Limit -1 keeps trailing empty arguments, so f|a| passes a and an empty string.
            String[] parts = call.split("\\|", -1);
            Object[] args = new Object[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                // Whole-integer text, with an optional minus, becomes an Integer; 0.99 or 2a stays
                // a string.
                args[i - 1] = parts[i].matches("-?\\d+") ? Integer.valueOf(parts[i]) : parts[i];
            }
            System.out.println("call: " + call);
            call(parts[0], args);
            settle();
        }
    }

    /** Runs the main looper until nothing new happens, launching started activities. */
    private void settle() throws Exception {
        // Ends after 20 rounds in a row with nothing new, about 400 ms plus the looper's work; any
        // new output resets the count.
        for (int quiet = 0; quiet < 20; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (; events < context.statusEvents.size(); events++, quiet = 0) {
                String[] event = context.statusEvents.get(events);
                System.out.println("event: code=" + event[0] + " level=" + event[1]);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++, quiet = 0) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Intent started; (started = started()) != null; quiet = 0) {
                System.out.println("started: " + started + " " + started.getExtras());
                if (started.getComponent() != null) {
                    // Building and setting up the started activity runs its create, start and
                    // resume, as the system would after startActivity.
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
            }
        }
    }
}
