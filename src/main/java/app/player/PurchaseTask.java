/*
 * Deferred purchase that keeps a SKU and its BillingManager. When called back, it calls
 * launchPurchase again, which either starts the flow or asks for another connection.
 */
package app.player;

import com.android.billingclient.api.SkuDetails;
import app.callback.DoneCallback;

public final class PurchaseTask implements DoneCallback {
    public final SkuDetails details;
    public final BillingManager manager;

    public PurchaseTask(BillingManager manager, SkuDetails details) {
        this.manager = manager;
        this.details = details;
    }

    @Override
    public void onDone() {
        manager.launchPurchase(details);
    }
}
