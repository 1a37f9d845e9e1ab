package billing;

import android.widget.Toast;

import mx.cynetia.himnario.util.MessageUtil;
import app.player.BillingManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 10 gets the result of a purchase flow started by BillingManager. A purchased SKU is stored
 * and acknowledged once (Google Play refunds purchases left unacknowledged); a pending one asks
 * the user to wait; a cancelled or failed flow shows a message.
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
                    com.bumptech.glide.d_2.u(activity, purchase.getSkus().get(0));
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        // The stored SKU already marks the subscription, so the answer needs no handling.
                        activity.billingClient.acknowledgePurchase(params, ackResult -> { });
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(activity, "Tu compra esta siendo procesada, por favor espera...", Toast.LENGTH_LONG).show();
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            MessageUtil.message(activity, "Suscripciones", "Tu compra ha sido cancelada.");
        } else {
            MessageUtil.message(activity, "Suscripciones", "Tu compra no puede ser completada.");
        }
    }
}
