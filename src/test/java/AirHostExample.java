import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The start: does the AIR host's part (see README). */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    private int events;
    private int toasts;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        Map<String, String> prices = new LinkedHashMap<String, String>();
        for (String price : System.getProperty("prices", "").split(",")) {
            if (price.contains("=")) {
                prices.put(price.split("=")[0], price.split("=")[1]);
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService(app, prices));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        FREExtension extension = (FREExtension) Class.forName(System.getProperty("ext")).getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        Map<String, FREFunction> functions = context.getFunctions();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            String[] parts = call.split("\\|", -1);
            FREObject[] args = new FREObject[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                args[i - 1] = parts[i].matches("-?\\d+") ? FREObject.newObject(Integer.parseInt(parts[i])) : FREObject.newObject(parts[i]);
            }
            System.out.println("call: " + call);
            functions.get(parts[0]).call(context, args);
            settle(activity, context);
        }
    }

    /** Runs the main looper until nothing new happens, launching started activities. */
    private void settle(Activity activity, FREContext context) throws Exception {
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
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; quiet = 0) {
                System.out.println("started: " + started + " " + started.getExtras());
                if (started.getComponent() != null) {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
            }
        }
    }
}
