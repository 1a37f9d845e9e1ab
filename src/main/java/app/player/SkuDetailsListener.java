/*
 * On response code 0, stores each returned SKU detail in the main activity's cache, keyed by SKU
 * id. It then queries the same SKU list under the in-app type and hands those results to a
 * ResponseCallback in mode 12. Any other response code ends here with nothing cached.
 */
package app.player;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ResponseCallback;
import mx.cynetia.himnario.activity.MainActivity;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final ArrayList skus;
    public final PurchaseTask callback;

    public SkuDetailsListener(final ArrayList skus, PurchaseTask callback) {
        this.skus = skus;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List details) {
        if (billingResult.getResponseCode() == 0) {
            for (Object detail : details) {
                //save skus
                MainActivity.instance.cache.put(((SkuDetails) detail).getSku(), (SkuDetails) detail);
            }
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            // The skus list given to the constructor is sent again, this time typed as in-app
            // products.
            builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
            MainActivity.instance.billingClient.querySkuDetailsAsync(builder.build(), new ResponseCallback(this, 12));
        }
    }
}
