package billing;

import android.widget.Toast;

import mx.cynetia.himnario.util.MessageUtil;
import app.player.BillingManager;
import app.playlist.SubscriptionFragment;
import app.util.compat.TaggedDelegate;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 10 gets the result of a purchase flow started by BillingManager. A purchased SKU is stored
 * and acknowledged once (TaggedDelegate registers it after the acknowledgement); a pending one
 * asks the user to wait and marks its plan as processing (SubscriptionFragment.sku); a cancelled
 * or failed flow shows a message. Every other answer clears that mark.
 */
public final class BillingCallback implements PurchasesUpdatedListener {
    public final BillingManager manager;
    public final int kind;

    public BillingCallback(BillingManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        MainActivity activity = MainActivity.instance;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSkus().size() == 0) {
                    continue;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    SubscriptionFragment.sku = null;
                    com.bumptech.glide.d_2.u(activity, purchase.getSkus().get(0));
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        activity.billingClient.acknowledgePurchase(params, new TaggedDelegate(purchase, kind));
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(activity, "Tu compra esta siendo procesada, por favor espera...", Toast.LENGTH_LONG).show();
                    SubscriptionFragment.sku = purchase.getSkus().get(0);
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            MessageUtil.message(activity, "Suscripciones", "Tu compra ha sido cancelada.");
            SubscriptionFragment.sku = null;
        } else {
            MessageUtil.message(activity, "Suscripciones", "Tu compra no puede ser completada.");
            SubscriptionFragment.sku = null;
        }
    }
}
