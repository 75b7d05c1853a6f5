/*
 * Tests in-app billing through the GoogleFunc function against a fake store that sells gem at 0.99
 * and coin at 1.99. Each test makes its own RSA key pair and passes the base64 public key in every
 * call; the store can be told to sign sales with a private key. Op 2 queries, op 3 buys through
 * PayActivity and op 4 consumes, and results come back as status events.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.google.activity.PayActivity;
import com.google.ane.GoogleExtension;
import com.google.func.GoogleFunc;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BillingTest extends ExtensionTest {
    KeyPair app;
    String key;
    InAppBillingService store;

    @Before
    public void registerStore() throws Exception {
        app = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the base64 on one line, so the key travels as a single string argument.
        key = Base64.encodeToString(app.getPublic().getEncoded(), Base64.NO_WRAP);
        Application application = RuntimeEnvironment.getApplication();
        store = new InAppBillingService(application, Map.of("gem", "0.99", "coin", "1.99"));
        registerService(BILLING, "com.android.vending", store);
        load(new GoogleExtension());
    }

    /** Buys gem through PayActivity; the store's purchase screen returns what its buy intent holds. */
    private PayActivity buyGem() throws Exception {
        // Buying starts PayActivity from AIR's activity. It is built from that started intent and
        // set up so its purchase begins.
        call("GoogleFunc", 3, "gem", "payload9", key);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started()).setup().get();
        events();
        ShadowActivity.IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
        // Null when PayActivity started no buy screen; then no result is handed back.
        if (buy != null) {
            buy.send();
            // The store's buy screen is the next started activity, and its intent is returned as
            // the result data.
            shadowOf(pay).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, started());
        }
        return pay;
    }

    private String ownedAfterQuery() throws Exception {
        call("GoogleFunc", 2, "gem", key);
        List<String> events = events();
        // A query emits the purchase event and then the details event, so the purchase is second
        // from last in the accumulated list.
        return events.get(events.size() - 2);
    }

    @Test
    public void queryGivesCataloguePricesAndNothingOwned() throws Exception {
        call("GoogleFunc", 2, "gem,coin", key);
        assertEquals(Arrays.asList("purchase_rt|", "skuDetails_rt|gem:0.99|coin:1.99|"), events());
    }

    @Test
    public void unpaidPurchaseFinishesWithNoEvent() throws Exception {
        // Without sellSignedWith the store sells nothing, so PayActivity finishes with no event
        // and nothing cached.
        PayActivity pay = buyGem();
        assertTrue(pay.isFinishing());
        assertTrue(events().isEmpty());
        assertTrue(GoogleFunc.inventory.isEmpty());
    }

    @Test
    public void soldPurchaseIsReportedCachedAndConsumed() throws Exception {
        store.sellSignedWith(app.getPrivate());
        assertTrue(buyGem().isFinishing());
        // Splits the purchase event on the {jdzd} separator and |; the parts checked are the JSON,
        // the signature and ok.
        String[] purchase = events().get(0).split("\\{jdzd\\}|\\|");
        assertTrue(purchase[0].contains("\"productId\":\"gem\""));
        assertEquals("ok", purchase[2]);
        assertEquals(purchase[1], GoogleFunc.inventory.get("gem").getSignature());
        assertTrue(ownedAfterQuery().startsWith("purchase_rt|gem{:}"));

        // Consume, then query: the owned list comes back empty.
        call("GoogleFunc", 4, "gem");
        events();
        assertEquals("purchase_rt|", ownedAfterQuery());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNeitherSuccessNorOwned() throws Exception {
        // A key pair other than the one whose public half is passed, so verification fails.
        store.sellSignedWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        assertTrue(buyGem().isFinishing());
        assertTrue(events().isEmpty());
        assertEquals("purchase_rt|", ownedAfterQuery());
    }

    @Test
    public void setupFailsWhenNoBillingServiceAnswers() throws Exception {
        // Binding the billing action fails, so setup never completes: no event, and no helper
        // kept.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BILLING);
        call("GoogleFunc", 2, "gem", key);
        assertTrue(events().isEmpty());
        assertNull(GoogleFunc.mHelper);
    }

    @Test
    public void secondQueryWhileOneRunsIsRefused() throws Exception {
        ownedAfterQuery();
        call("GoogleFunc", 2, "gem", key);
        call("GoogleFunc", 2, "coin", key);
        // Two events come from the first query and two from the second. The third query was
        // refused while the second ran, added none, and its refusal is logged under tyq.
        assertEquals(4, events().size());
        assertTrue(log("tyq").contains("Another async operation in progress"));
    }
}
