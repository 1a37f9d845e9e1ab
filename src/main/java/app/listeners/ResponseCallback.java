package app.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import app.player.PurchaseTask;
import app.player.SkuDetailsListener;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Answer to the second SKU query (the same SKUs as in-app products). Kind 12, the only kind the
 * app builds: caches the details in MainActivity.cache like SkuDetailsListener does, then runs
 * the owner's deferred purchase, if any.
 */
public final class ResponseCallback implements SkuDetailsResponseListener {
    public final Object owner;
    public final int kind;

    public ResponseCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
        switch (this.kind) {
            case 12:
            default: {
                // On a non-OK result nothing is cached and the deferred purchase does not run.
                if (billingResult.getResponseCode() == 0 && details != null) {
                    for (SkuDetails detail : details) {
                        MainActivity.instance.cache.put(detail.getSku(), detail);
                    }
                    PurchaseTask task = ((SkuDetailsListener) this.owner).callback;
                    if (task != null) {
                        task.onDone();
                    }
                }
                break;
            }
        }
    }
}
