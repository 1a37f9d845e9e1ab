/*
 * Checks MainActivity's subscription screen and its handling of billing answers, with PlayBilling
 * put in as the activity's billingClient. start() runs the lifecycle in two steps so the client
 * and the Play services flag are set before onStart, and tests then call connect() to report setup
 * finished, which lets the app query prices and owned purchases. answer() delivers a purchase
 * flow's result to the app's listener, and storedPlan() reads the plan kept in preferences under
 * APP-SUBSCRIPTION-SKU. Two tests also run a server process through ServerTest, and
 * forgetBilling() resets static state after each test.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.prefs;
import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.catalog.UserAgentTask;
import app.player.AdManager;
import app.playlist.SubscriptionFragment;
import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The subscription screen from the settings row, and billing's answers, unpaid and (by tests only) paid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Kept so a test can pause and resume the activity around a billing answer.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void forgetBilling() {
        // Both values are static and outlive the activity, so they are set back to null before the
        // next test.
        AppUtils.INSTANCE.setPlayServicesAvailable(null);
        SubscriptionFragment.sku = null;
    }

    /** Starts the app with billing's client set before onStart (none: the library's own), Play services present. */
    private void start(PlayBilling billing) throws Exception {
        // create() alone leaves the gap between onCreate and onStart in which the fields are set;
        // with null billing neither the client nor the Play services flag is touched.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        if (billing != null) {
            AppUtils.INSTANCE.setPlayServicesAvailable(true);
            activity.billingClient = billing;
        }
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> activity.homeFragment.isResumed());
    }

    /**
     * Reaches the screen from the library tab's settings row, waiting after each tap until the
     * next view or a resumed SubscriptionFragment in R.id.content appears.
     */
    private View openPlans() throws Exception {
        activity.findViewById(R.id.navigation_library).performClick();
        waitFor(() -> activity.findViewById(R.id.settings_subscription_row) != null);
        activity.findViewById(R.id.settings_subscription_row).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SubscriptionFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.content).isResumed());
        return activity.findViewById(R.id.subscriptionContainer);
    }

    /**
     * Throws if the id is absent or is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null means no plan is stored.
     */
    private String storedPlan() {
        return prefs(activity).getString("APP-SUBSCRIPTION-SKU", null);
    }

    @Test
    public void unpaidStartShowsTheFreePlan() throws Exception {
        start(null);
        openPlans();
        // With no client set and nothing bought, the free column is selected and no plan is
        // stored.
        assertTrue(activity.findViewById(R.id.table_free).isSelected());
        assertEquals(null, storedPlan());
    }

    @Test
    public void plansShowThePricesBillingReturnsWhileTheScreenShows() throws Exception {
        PlayBilling billing = new PlayBilling();
        start(billing);
        openPlans();
        // Prices come only after connect(): before it the fees lack "USD", and afterwards each
        // ends with its plan's price from querySkuDetailsAsync, e.g. optional_fee with annual's
        // "$20.00" giving "$20.00 USD".
        assertFalse(text(R.id.optional_fee).contains("USD"));
        billing.connect();
        waitFor(() -> text(R.id.optional_fee).contains("USD"));
        assertTrue(text(R.id.optional_fee).endsWith("$20.00 USD"));
        assertTrue(text(R.id.optional_fee_2).endsWith("$12.00 USD"));
        assertTrue(text(R.id.optional_fee_3).endsWith("$30.00 USD"));
        assertTrue(activity.findViewById(R.id.table_free).isSelected());
    }

    @Test
    public void purchasedBuyIsStoredAcknowledgedRefusedByTheServerAndCleared() throws Exception {
        Process server = ServerTest.start(Files.createTempDirectory("server").toFile());
        // Holds back the executor task queued below until released.
        CountDownLatch held = new CountDownLatch(1);
        try {
            PlayBilling billing = new PlayBilling();
            start(billing);
            billing.connect();
            openPlans();
            waitFor(() -> text(R.id.optional_fee).contains("USD"));
            activity.findViewById(R.id.table_yearly).performClick();
            assertEquals("annual", billing.launched.getSku());

            // Occupies UserAgentTask.executor with a task that waits on held, so the stored and
            // selected annual plan can be checked before held.countDown() lets it finish; the
            // later waits then expect the plan cleared and the free column selected again.
            UserAgentTask.executor.execute(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            // State 0 with token "tok-annual", as built by purchase(); the app must acknowledge
            // that token.
            billing.answer(PlayBilling.purchase("annual", 0));
            waitFor(() -> "tok-annual".equals(billing.acknowledged));
            assertEquals("annual", storedPlan());
            waitFor(() -> activity.findViewById(R.id.table_yearly).isSelected());
            held.countDown();
            waitFor(() -> storedPlan() == null);
            waitFor(() -> activity.findViewById(R.id.table_free).isSelected());
        } finally {
            // Released again in finally so a failed assertion never leaves the executor task
            // blocked; counting down a latch already at zero does nothing.
            held.countDown();
            ServerTest.stop(server);
        }
    }

    @Test
    public void pendingPurchaseStoresNothingAndShowsProcessing() throws Exception {
        PlayBilling billing = new PlayBilling();
        // Owned at start with state 4; the same state is answered after the tap.
        billing.owned.add(PlayBilling.purchase("annual", 4));
        start(billing);
        billing.connect();
        waitFor(() -> !activity.registeredKeys.isEmpty());
        openPlans();
        waitFor(() -> text(R.id.optional_fee).contains("USD"));
        activity.findViewById(R.id.table_yearly).performClick();
        // The answer is posted while the activity is paused and run by idleMainLooper(), so the
        // screen has to show it after resume(): the yearly label reads "Procesando…" and no plan
        // is stored.
        controller.pause();
        billing.answer(PlayBilling.purchase("annual", 4));
        ShadowLooper.idleMainLooper();
        controller.resume();
        waitFor(() -> activity.findViewById(R.id.label_yearly).isShown());
        assertEquals("Procesando…", text(R.id.label_yearly));
        assertEquals(null, storedPlan());
    }

    @Test
    public void manageStartsTheStoresSubscriptionsPage() throws Exception {
        PlayBilling billing = new PlayBilling();
        // Owned with state 0, so after connect() the app stores "annual" and the yearly column
        // starts selected.
        billing.owned.add(PlayBilling.purchase("annual", 0));
        start(billing);
        billing.connect();
        waitFor(() -> "annual".equals(storedPlan()));
        openPlans();
        assertTrue(activity.findViewById(R.id.table_yearly).isSelected());
        // The fee label tap must start an ACTION_VIEW intent for the store's subscriptions page.
        activity.findViewById(R.id.optional_fee_label).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }

    /** A start with "annual" owned and stored by the last run: the backend is asked to validate it. */
    private PlayBilling startOwningTheStoredPlan() throws Exception {
        // commit() writes at once, so "annual" is already stored when the activity is created.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("APP-SUBSCRIPTION-SKU", "annual").commit();
        PlayBilling billing = new PlayBilling();
        billing.owned.add(PlayBilling.purchase("annual", 0));
        start(billing);
        billing.connect();
        return billing;
    }

    @Test
    public void ownedPurchaseRefusedByTheServerAtStartEndsUnpaidWithAds() throws Exception {
        Process server = ServerTest.start(Files.createTempDirectory("server").toFile());
        try {
            startOwningTheStoredPlan();
            // With the server running, the stored plan is cleared and an ad gets loaded in slot 0.
            waitFor(() -> storedPlan() == null);
            waitFor(() -> AdManager.isAdLoaded(0));
        } finally {
            ServerTest.stop(server);
        }
    }

    @Test
    public void paidStartLoadsNoAd() throws Exception {
        // Without a server the stored "annual" plan stays and no ad is loaded in slot 0.
        startOwningTheStoredPlan();
        waitFor(() -> !activity.registeredKeys.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("annual", storedPlan());
        assertFalse(AdManager.isAdLoaded(0));
    }

    /**
     * Google Play's billing as the tests play it: it connects when connect() is called, offers
     * the three plans with prices, owns the purchases in owned, starts every purchase flow,
     * acknowledges every purchase, and answer() gives a flow's result. Answers come on the main
     * thread, as the library's do.
     */
    static final class PlayBilling extends BillingClient {
        /**
         * Returned for SUBS purchase queries; tests add to it before start().
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * The listener from startConnection(); connect() waits for it, so calling connect() before
         * the app connects blocks inside waitFor.
         */
        volatile BillingClientStateListener connecting;
        volatile boolean ready;
        /**
         * The SkuDetails of the last flow launched, and below the token of the last purchase
         * acknowledged, both read by test assertions.
         */
        volatile SkuDetails launched;
        volatile String acknowledged;

        static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        /**
         * Builds a purchase from JSON with token "tok-" plus the sku and the given purchaseState,
         * e.g. ("annual", 0) gives token "tok-annual" and state 0, with an empty signature.
         */
        static Purchase purchase(String sku, int state) throws JSONException {
            return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-" + sku + "\",\"acknowledged\":false,\"purchaseState\":" + state + "}", "");
        }

        private static void post(Runnable answer) {
            new Handler(Looper.getMainLooper()).post(answer);
        }

        void connect() throws Exception {
            waitFor(() -> connecting != null);
            ready = true;
            post(() -> connecting.onBillingSetupFinished(ok()));
        }

        void answer(Purchase purchase) {
            // Delivered to the listener held by MainActivity.instance's playbackController, not to
            // a listener given to this client, so an activity must exist.
            post(() -> MainActivity.instance.playbackController.billingListener.onPurchasesUpdated(ok(), List.of(purchase)));
        }

        @Override public boolean isReady() { return ready; }
        @Override public void startConnection(BillingClientStateListener listener) { connecting = listener; }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            // Id and price pairs laid flat, read two at a time; only a SUBS query gets the three
            // entries, while any other type is answered OK with an empty list.
            String[] prices = {"annual", "$20.00", "himnarioadventista.semestral", "$12.00", "himnarioadventista.pro", "$30.00"};
            for (int i = 0; SkuType.SUBS.equals(params.getSkuType()) && i < prices.length; i += 2) {
                try {
                    details.add(new SkuDetails("{\"productId\":\"" + prices[i] + "\",\"type\":\"subs\",\"price\":\"" + prices[i + 1] + "\",\"price_currency_code\":\"USD\"}"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            post(() -> listener.onSkuDetailsResponse(ok(), details));
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            // The owned list itself is passed for SUBS; any other type gets an empty list.
            post(() -> listener.onQueryPurchasesResponse(ok(), SkuType.SUBS.equals(type) ? owned : new ArrayList<>()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Keeps only the first product of the flow and returns OK without calling back; the
            // flow's result comes only through answer().
            launched = (SkuDetails) params.zze().get(0); // 5.1.0's name for the flow's SkuDetails
            return ok();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // Records the token, then reports OK on the main thread.
            acknowledged = params.getPurchaseToken();
            post(() -> listener.onAcknowledgePurchaseResponse(ok()));
        }

        // What the app never calls.
        @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
        @Override public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) { return ok(); }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        /**
         * Clears ready, so isReady() and getConnectionState() report disconnected afterwards.
         */
        @Override public void endConnection() { ready = false; }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { }
    }
}
