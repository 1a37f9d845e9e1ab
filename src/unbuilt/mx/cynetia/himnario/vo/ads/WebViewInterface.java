/*
 * Bridge exposed to the ad page's JavaScript as "Android": readBodySize receives the page size as
 * strings, records it as the view's AdSize and posts a runnable to the main activity's UI thread
 * to apply or handle the result.
 */
package mx.cynetia.himnario.vo.ads;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.android.gms.ads.AdSize;

import mx.cynetia.himnario.activity.MainActivity;

final class WebViewInterface {
    final AdProviderView adProviderView;
    final Context mContext;

    public WebViewInterface(AdProviderView adProviderView, Context context) {
        this.adProviderView = adProviderView;
        this.mContext = context;
    }

    @JavascriptInterface
    public void readBodySize(String width, String heightValue) {
        // Integer.parseInt throws NumberFormatException on text that is not a whole number, such
        // as "12.5".
        int height = Integer.parseInt(heightValue);

        // A zero or negative height is treated as an empty ad.
        if (height > 0) {
            AdSize size = new AdSize(Integer.parseInt(width), Integer.parseInt(heightValue));
            adProviderView.adSize = size;
            // JavaScript interface calls arrive off the UI thread, so view changes are posted to
            // it.
            MainActivity.activity.runOnUiThread(new BodyHeightRunnable(this, heightValue));
        } else {
            MainActivity.activity.runOnUiThread(new EmptyBodyRunnable(this));
        }
    }
}
