package app.tasks;

import android.widget.EditText;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.LoadAdError;

import ads.bridge.AdScriptBridge;
import ads.bridge.AdWebView;
import app.player.BillingManager;
import app.player.DownloadTask;
import app.player.SubscriptionStateTask;
import app.playlist.PlayerCallback;
import app.playlist.SearchFragment;
import app.playlist.SearchTextWatcher;
import billing.PurchaseRegistry;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * A runnable that callers post, often delayed or to the UI thread; kind tells what target is and
 * what runs.
 *
 * 9: SearchTextWatcher, the debounced search of the text typed in the search field.
 * 10: BillingManager, once the owned purchases are in MainActivity.registeredKeys: each SKU of a
 * purchased one (not a pending one) is stored as the subscription and sent to the backend to be
 * validated (a refusal resets the purchase view); with no purchase the purchase view is reset
 * (ads shown).
 * 11: DownloadTask, tries startDownload again.
 * 14: AdScriptBridge, the house ad page reported an empty body: the ad failed to load.
 */
public final class DelayedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                SearchFragment fragment = ((SearchTextWatcher) target).searchFragment;
                MainActivity activity = MainActivity.instance;
                EditText searchView = activity != null ? activity.findViewById(R.id.searchView) : null;
                if (searchView != null) {
                    // Typing never opens a hymn by itself; the remembered position still applies.
                    fragment.search(searchView.getText().toString(), false, false);
                }
                break;
            }
            case 10: {
                for (Object key : MainActivity.instance.registeredKeys) {
                    Purchase purchase = (Purchase) key;
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    for (String sku : purchase.getSkus()) {
                        com.bumptech.glide.d_2.u(MainActivity.instance, sku);
                        PurchaseRegistry.register(sku, purchase.getPurchaseToken(), new SubscriptionStateTask(0), new PlayerCallback(target, 1));
                    }
                }
                if (MainActivity.instance.registeredKeys.isEmpty()) {
                    BillingManager.resetPurchaseView();
                }
                break;
            }
            case 11:
                ((DownloadTask) target).startDownload();
                break;
            case 14: {
                AdWebView view = ((AdScriptBridge) target).webView;
                if (view.listener != null) {
                    // Code 3 is the no-fill error code.
                    view.listener.onAdFailedToLoad(new LoadAdError(3, "Empty ad", "AdProviderView", null, null));
                }
                break;
            }
        }
    }
}
