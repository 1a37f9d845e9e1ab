/*
 * Connects the billing client stored on the main activity, loads product details into the
 * activity's product map, and checks the user's subscriptions. The purchase listener built in the
 * constructor is installed on that client when startBillingConnection creates it, so each finished
 * purchase flow lands there: completed purchases are saved, acknowledged and validated, and
 * pending ones are recorded in SubscriptionFragment.processingSku. When billing is unavailable,
 * setup fails or the connection is lost, showAds clears the saved subscription. startPurchase
 * reuses startBillingConnection with a listener that relaunches the purchase once product details
 * have loaded.
 */
package mx.cynetia.himnario.helper;

import static mx.cynetia.himnario.activity.MainActivity.activity;

import android.os.Handler;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.arch.core.executor.TaskExecutor;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ExceptionsKt;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.SubscriptionFragment;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;

import support.PurchaseAcknowledgedTask;
import support.SubscriptionResetTask;
import support.ValidationCallback;

import ui.UiTask;

public final class BillingHelper {
    /**
     * Response codes of failed setups already sent to analytics; because it is static, each code
     * is logged at most once per process however many helpers exist.
     */
    public static final HashSet responses = new HashSet<>();
    /**
     * Handler bound to the looper of the constructing thread, so the helper must be created on a
     * thread that has one, and retries below run on that thread.
     */
    private final Handler timer = new Handler(Looper.myLooper());

    /**
     * Set once in the constructor and passed to the client builder, so this one listener receives
     * every purchase update for the client it builds.
     */
    public final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Fallback when no subscription can be confirmed: saves a null subscription, posts a UI task
     * and reinitializes the subscription fragment from an activity view.
     */
    static void showAds() {
        ExceptionsKt.saveAppSubscription(activity, null);
        activity.runOnUiThread(new UiTask(2));
        SubscriptionFragment.initialize(activity.findViewById(2131230822));
    }

    public BillingHelper() {
        // Handles the result of a purchase flow
        purchasesUpdatedListener = (result, list) -> {
            // Purchases are read only for an OK code with a non-null list; OK with a null list
            // falls to the final else and shows the generic failure.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (final Purchase purchase : list) {
                    // Skipped because get(0) below would throw on an empty SKU list; such
                    // purchases leave processingSku unchanged.
                    if (purchase.getSkus().size() == 0) {
                        continue;
                    }

                    // State 1 is the completed branch: the first SKU is saved as the subscription
                    // at once, before any acknowledgement finishes.
                    if (purchase.getPurchaseState() == 1) {
                        ExceptionsKt.saveAppSubscription(activity, purchase.getSkus().get(0));

                        // Already acknowledged purchases are saved and clear processingSku but are
                        // not sent for validation here.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                            // Acknowledgement is asynchronous; only a code of 0, the value of
                            // BillingResponseCode.OK, clears the marker, runs the UI task and
                            // sends SKU and token to validation with a lambda that saves a null
                            // subscription and posts a reset task.
                            activity.billingClient.acknowledgePurchase(params, result2 -> {
                                if (result2.getResponseCode() == 0) {
                                    SubscriptionFragment.processingSku = null;
                                    activity.runOnUiThread(new PurchaseAcknowledgedTask());
                                    TaskExecutor.validate(purchase.getSkus().get(0), purchase.getPurchaseToken(),
                                            null, () -> {
                                                ExceptionsKt.saveAppSubscription(activity, null);
                                                activity.runOnUiThread(new SubscriptionResetTask());
                                            });
                                }
                            });
                        }

                        // Cleared right away, even while acknowledgement is still in flight.
                        SubscriptionFragment.processingSku = null;
                    } else if (purchase.getPurchaseState() == 2) {
                        // State 2 saves and acknowledges nothing; the user is asked to wait and
                        // the SKU is kept as the processing marker.
                        Toast.makeText(activity, "Tu compra esta siendo procesada, por favor espera...", Toast.LENGTH_LONG).show();
                        SubscriptionFragment.processingSku = purchase.getSkus().get(0);
                    }
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                MessageUtil.message(activity, "Suscripciones", "Tu compra ha sido cancelada.");
                SubscriptionFragment.processingSku = null;
            } else {
                // Any other code lands here, as does OK with a null list.
                MessageUtil.message(activity, "Suscripciones", "Tu compra no puede ser completada.");
                SubscriptionFragment.processingSku = null;
            }
        };
    }

    /**
     * Works on activity.purchases as filled by the purchase query in startBillingConnection. Each
     * SKU of each purchase is saved as the subscription first and then validated with its token;
     * the second callback falls back to showAds and logs a bypass event. An empty list goes
     * straight to showAds.
     */
    public static void validatePurchases(final BillingHelper billingHelper) {
        for (final Purchase purchase : activity.purchases) {
            for (final String sku : purchase.getSkus()) {
                ExceptionsKt.saveAppSubscription(activity, sku);

                TaskExecutor.validate(sku, purchase.getPurchaseToken(),
                        new ValidationCallback(), () -> {
                            BillingHelper.showAds();
                            Utils.logEvent(null, "user_trying_to_bypass_subscription");
                        });
            }
        }

        if (activity.purchases.isEmpty()) {
            showAds();
        }
    }

    /**
     * Creates the client once and stores it on the activity, so all helpers share it. Then it
     * takes one path: retry in one second while the client is missing and services are available,
     * showAds when they are not, connect and load products when the client is not ready, or only
     * reload subscriptions when it is. The listener runs only on the connect path, after both
     * product queries succeed.
     */
    public void startBillingConnection(final GenericListener listener) {
        if (activity.billingClient == null) {
            try {
                BillingClient.Builder builder = BillingClient.newBuilder(activity);
                builder.setListener(purchasesUpdatedListener);
                // Enabled so that purchases in the pending state, handled by the listener, can be
                // delivered.
                builder.enablePendingPurchases();

                activity.billingClient = builder.build();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        // Retries have no count limit; each one passes the same listener along.
        if (activity.billingClient == null && Utils.isGoogleServicesAvailable()) {
            // Retry until the billing client can be created
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startBillingConnection(listener);
                }
            }, 1000);
        } else if (activity.billingClient == null && !Utils.isGoogleServicesAvailable()) {
            showAds();
        } else if (!activity.billingClient.isReady()) {
            // Connecting is asynchronous; product and purchase queries start only from its setup
            // callback.
            activity.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The same three IDs are queried as subscriptions and then as one-time
                        // products into activity.products keyed by SKU, so an ID returned by both
                        // keeps the details written second.
                        final ArrayList skuList = new ArrayList<>();
                        skuList.add("annual");
                        skuList.add("himnarioadventista.semestral");
                        skuList.add("himnarioadventista.pro");

                        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();

                        final AtomicInteger productsProcessed = new AtomicInteger(0);
                        activity.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                                // On a non-zero code the second query never runs and the listener
                                // is not called.
                                if (result.getResponseCode() == 0) {
                                    for (SkuDetails sku : list) {
                                        activity.products.put(sku.getSku(), sku);
                                    }

                                    // Same products queried again as one-time purchases
                                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                                    activity.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                for (SkuDetails sku : list) {
                                                    activity.products.put(sku.getSku(), sku);
                                                }

                                                // The only place the listener runs; startPurchase
                                                // relies on this to retry after details load.
                                                if (listener != null) {
                                                    listener.execute();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        // Issued right after the product query is sent, not after it returns, so
                        // purchases load alongside product details.
                        if (activity.billingClient != null && activity.billingClient.isReady()) {
                            activity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                    // Replaced rather than merged, so only subscriptions from this
                                    // query are validated; a failed or null result keeps the old
                                    // list and skips validation.
                                    activity.purchases.clear();
                                    activity.purchases.addAll(purchases);

                                    validatePurchases(BillingHelper.this);
                                }
                            });
                        }
                    } else {
                        showAds();

                        // Each failing response code is reported only once
                        Integer responseCode = result.getResponseCode();
                        if (!BillingHelper.responses.contains(responseCode)) {
                            responses.add(responseCode);

                            Bundle bundle = new Bundle();
                            // Example: setup failing with code 3 logs the event type
                            // billing_api_response_3 once; later failures with code 3 log nothing.
                            bundle.putString("event_type", "billing_api_response_" + responseCode);

                            if (MainActivity.firebaseAnalytics != null) {
                                try {
                                    // Errors from analytics are caught so they cannot end the
                                    // setup callback.
                                    MainActivity.firebaseAnalytics.logEvent(bundle, "custom_event");
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The client is not reconnected here; a later call to startBillingConnection
                    // finds it not ready and connects again.
                    showAds();
                }
            });
        } else {
            // Already connected: products are not reloaded and the listener is never run; only
            // subscriptions are queried and validated.
            if (activity.billingClient != null && activity.billingClient.isReady()) {
                activity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        activity.purchases.clear();
                        activity.purchases.addAll(purchases);

                        validatePurchases(BillingHelper.this);
                    }
                });
            }
        }
    }

    /**
     * Null details are ignored. The outcome of a launched flow arrives later in
     * purchasesUpdatedListener, not here. Without a ready client it connects first and calls
     * itself again once both product queries succeed.
     */
    public void startPurchase(final SkuDetails details) {
        if (details == null) {
            return;
        }

        if (activity.billingClient != null && activity.billingClient.isReady()) {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
            params.setSkuDetails(details);

            BillingResult billingResult = activity.billingClient.launchBillingFlow(activity, params.build());
            // Only a failure to launch is reported here, with the library's debug message
            // appended.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                MessageUtil.message(activity, "Suscripciones", "No fue posible iniciar el flujo de compra: "
                        + billingResult.getDebugMessage());
            }
        } else {
            // Connect first, then retry the purchase
            startBillingConnection(new GenericListener() {
                @Override
                public void execute() {
                    startPurchase(details);
                }
            });
        }
    }
}
