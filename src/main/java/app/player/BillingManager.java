/*
 * Connects the BillingClient held by the main activity and starts purchase flows. launchPurchase
 * runs the flow directly when the client is ready. Otherwise it wraps the SKU in a PurchaseTask
 * and calls ensureConnected. That method builds the client if needed, then posts a retry or resets
 * the purchase view when there is still no client. It starts a connection when the client isn't
 * ready, or queries subscriptions through a mode 0 PurchasesListener once connected.
 */
package app.player;

import app.analytics.MultiCallback;
import mx.cynetia.himnario.util.MessageUtil;
import app.tasks.ActionRunnable;
import app.playlist.SubscriptionFragment;
import app.ui.UiRunnable;
import app.util.AppUtils;

import android.os.Handler;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.HashSet;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class BillingManager {

    public static final HashSet pendingSkus;

    static {
        pendingSkus = new HashSet<String>();
    }

    public PurchasesUpdatedListener billingListener;
    public Handler handler;

    /**
     * Posts UiRunnable mode 4 to the UI thread, then refreshes the buttons inside the
     * subscriptionContainer view.
     */
    public static void resetPurchaseView() {
        com.bumptech.glide.d_2.u(MainActivity.instance, null);
        MainActivity.instance.runOnUiThread(new UiRunnable(4));
        View vi = MainActivity.instance.findViewById(R.id.subscriptionContainer);
        SubscriptionFragment.updateButtons(vi);
    }

    public void ensureConnected(PurchaseTask task) {

        if (MainActivity.instance.billingClient == null) {
            // If building throws, the exception is printed and the client stays null; the checks
            // below handle that case.
            try {
                MainActivity.instance.billingClient = BillingClient.newBuilder(MainActivity.instance)
                        .setListener(billingListener)
                        .enablePendingPurchases()
                        .build();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Google play services may not be available
        if (MainActivity.instance.billingClient == null && AppUtils.checkPlayServices()) {
            handler.postDelayed(new ActionRunnable(17, this, task), 1000);
            return;
        }
        else if (MainActivity.instance.billingClient == null && !AppUtils.checkPlayServices()) {
            resetPurchaseView();
            return;
        }

        if (!MainActivity.instance.billingClient.isReady()) {
            // When the client isn't ready, this path only starts a connection and passes the task
            // to the MultiCallback; it launches nothing itself.
            MainActivity.instance.billingClient.startConnection(new MultiCallback(this, task, 16, false));
        }
        else {
            BillingClient client = MainActivity.instance.billingClient;
            if (client != null && client.isReady()) {
                // Mode 0 makes the listener record subscription purchases and then query one-time
                // purchases.
                PurchasesListener listener = new PurchasesListener(this, 0);
                MainActivity.instance.billingClient
                        .queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
            }
        }

    }

    public void launchPurchase(SkuDetails details) {
        if (details == null) return;
        BillingClient client = MainActivity.instance.billingClient;
        if (client != null && client.isReady()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details).build();
            BillingResult result = MainActivity.instance.billingClient.launchBillingFlow(MainActivity.instance, flowParams);
            // Response code 0 is BillingResponseCode.OK in the Play Billing library; any other
            // code shows a message with the library's debug text.
            if (result.getResponseCode() != 0) {
                MessageUtil.message(MainActivity.instance, "Suscripciones",
                        "No fue posible iniciar el flujo de compra: " + result.getDebugMessage());
            }
        }
        else {
            // When not connected, the SKU is kept in a PurchaseTask and handed to ensureConnected.
            PurchaseTask task = new PurchaseTask(this, details);
            ensureConnected(task);
        }
    }
}
