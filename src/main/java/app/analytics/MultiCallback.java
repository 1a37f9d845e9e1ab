package app.analytics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

import app.player.BillingManager;
import app.player.PurchaseTask;
import app.player.PurchasesListener;
import app.player.SkuDetailsListener;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Billing connection listener. Kind 16 is the only kind the app builds
 * (BillingManager.ensureConnected): once connected it loads the subscription details (SkuDetailsListener, which then runs the
 * deferred purchase task) and the owned purchases (PurchasesListener); when billing cannot be set
 * up or the service disconnects, the purchase view is reset.
 */
public final class MultiCallback implements BillingClientStateListener {
    public final Object owner;
    public final Object task;
    public final int kind;
    public final boolean retried;

    public MultiCallback(Object owner, Object task, int kind, boolean retried) {
        this.owner = owner;
        this.task = task;
        this.kind = kind;
        this.retried = retried;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        switch (this.kind) {
            case 16:
            default: {
                BillingManager manager = (BillingManager) this.owner;
                // Response code 0 is BillingResponseCode.OK.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList skus = new ArrayList();
                    skus.add("annual");
                    skus.add("himnarioadventista.semestral");
                    skus.add("himnarioadventista.pro");
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
                    MainActivity.instance.billingClient.querySkuDetailsAsync(builder.build(),
                            new SkuDetailsListener(skus, (PurchaseTask) this.task));
                    BillingClient client = MainActivity.instance.billingClient;
                    if (client != null && client.isReady()) {
                        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesListener(manager, 0));
                    }
                } else {
                    BillingManager.resetPurchaseView();
                }
                break;
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingManager.resetPurchaseView();
    }
}
