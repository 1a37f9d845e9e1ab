/*
 * Collects owned purchases through two chained queries. Mode 0 handles the subscription query: it
 * adds results to the main activity's registeredKeys only on response code 0, then starts the
 * one-time purchase query in mode 1. Mode 1 adds its results whatever the response code and then
 * posts a DelayedRunnable to the UI thread.
 */
package app.player;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.tasks.DelayedRunnable;
import mx.cynetia.himnario.activity.MainActivity;

public final class PurchasesListener implements PurchasesResponseListener {
    public final BillingManager manager;
    public final int mode;

    public PurchasesListener(BillingManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        switch (this.mode) {
            case 0: {
                BillingManager manager = this.manager;
                if (billingResult.getResponseCode() == 0) {
                    for (Object purchase : list) {
                        MainActivity.instance.registeredKeys.add((Purchase) purchase);
                    }
                }
                // The one-time query runs even when the subscription query failed, so every mode 0
                // response leads to a mode 1 query.
                MainActivity.instance.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesListener(manager, 1));
                break;
            }
            default: {
                BillingManager manager = this.manager;
                for (Object purchase : list) {
                    MainActivity.instance.registeredKeys.add((Purchase) purchase);
                }
                MainActivity.instance.runOnUiThread(new DelayedRunnable(manager, 10));
                break;
            }
        }
    }
}
