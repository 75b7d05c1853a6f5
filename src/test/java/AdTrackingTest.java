/*
 * Tests the AdTrackingAppCpa function through calls shaped as an AIR host would make them,
 * checking the lines logged under the tracking tag and the status events. The first argument picks
 * the operation: 0 starts tracking, 1 to 4 are account and pay events, 5 is phone info and 6 is a
 * numbered custom event. Each test starts from a freshly loaded AdTracking extension.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.CydaRen.ane.AdTrackingExtension;
import com.CydaRen.func.AdTrackingAppCpa;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.welritix.game.GameAnalyticsExtension;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdTrackingTest extends ExtensionTest {

    @Before
    public void loadExtension() {
        load(new AdTrackingExtension());
    }

    @Test
    public void trackingStartInitsThenResumes() {
        // Start logs the init with app and channel, then a resume naming AIR's activity class.
        call("AdTrackingAppCpa", 0, "app1", "ch1");
        assertEquals("init [app1, ch1]\nonResume [com.adobe.air.AppEntry]\n", log("TalkingData"));
    }

    @Test
    public void accountAndPayEvents() {
        call("AdTrackingAppCpa", 1, "acc1");
        call("AdTrackingAppCpa", 2, "acc1");
        call("AdTrackingAppCpa", 3, "acc1");
        // Pay takes account, order, integer amount, currency and pay type, and each reaches the
        // log in that order.
        call("AdTrackingAppCpa", 4, "acc1", "order9", 100, "CNY", "alipay");
        assertEquals("onRegister [acc1]\nonLogin [acc1]\nonCreateRole [acc1]\nonPay [acc1, order9, 100, CNY, alipay]\n", log("TalkingData"));
    }

    @Test
    public void customEventsOneToTenOnly() {
        // Only indexes 1 to 10 log, so 11 and 0 are dropped without an error.
        call("AdTrackingAppCpa", 6, 1);
        call("AdTrackingAppCpa", 6, 10);
        call("AdTrackingAppCpa", 6, 11);
        call("AdTrackingAppCpa", 6, 0);
        assertEquals("onCustEvent1 []\nonCustEvent10 []\n", log("TalkingData"));
    }

    @Test
    public void wrongTypeTooFewArgumentsAndUnknownOpSendNothing() {
        // In turn: the op as a string, the amount as a string, a missing account, and op 7. None
        // of them logs anything.
        call("AdTrackingAppCpa", "0", "app1", "ch1");
        call("AdTrackingAppCpa", 4, "acc1", "order9", "100", "CNY", "alipay");
        call("AdTrackingAppCpa", 1);
        call("AdTrackingAppCpa", 7, "acc1");
        assertEquals("", log("TalkingData"));
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void phoneInfoHasAdvertisingIdImeiAndAndroidId() throws Exception {
        // Registered as the binder bindService finds, so the advertising ID read returns this
        // service's id.
        AdvertisingIdService adIds = new AdvertisingIdService();
        registerService(AD_IDS, "com.google.android.gms", adIds);
        shadowOf(telephony()).setDeviceId("imei7");
        call("AdTrackingAppCpa", 5);
        String info = events().get(0);
        // Only the prefix is checked; the Android ID after it is not compared.
        assertTrue(info, info.startsWith("PhoneInfo|ADVERTISINGID:" + adIds.id + ";IMEI:imei7;ANDROIDID:"));
    }

    @Test
    public void phoneInfoWithoutServiceOrPermissionKeepsTheRest() throws Exception {
        // Without the permission the IMEI field is left out entirely, and with no ID service the
        // advertising ID is empty, yet the Android ID still follows.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        call("AdTrackingAppCpa", 5);
        String info = events().get(0);
        assertTrue(info, info.startsWith("PhoneInfo|ADVERTISINGID:;ANDROIDID:"));
    }

    @Test
    public void expandNotificationNeedsACallFirst() {
        AdTrackingAppCpa function = (AdTrackingAppCpa) functions.get("AdTrackingAppCpa");
        // expandNotification throws NullPointerException before any call; one call to the function
        // is enough to make it work.
        assertThrows(NullPointerException.class, function::expandNotification);
        call("AdTrackingAppCpa", 1, "acc1");
        function.expandNotification();
    }

    @Test
    public void gameAnalyticsHasNoFunctions() {
        // Loads the other extension over this one; its context offers no functions.
        load(new GameAnalyticsExtension());
        assertTrue(functions.isEmpty());
    }
}
