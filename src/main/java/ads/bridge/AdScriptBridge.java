/*
 * Receives the ad page's measured body size from JavaScript, stores it on the owning AdWebView as
 * an AdSize, and posts follow-up work to the main activity's UI thread.
 */
package ads.bridge;

import app.tasks.ActionRunnable;
import app.tasks.DelayedRunnable;

import com.google.android.gms.ads.AdSize;

import android.content.Context;
import android.webkit.JavascriptInterface;

import mx.cynetia.himnario.activity.MainActivity;

public final class AdScriptBridge {

    public final AdWebView webView;
    public final Context context;

    public AdScriptBridge(AdWebView adView, Context context) {
        this.webView = adView;
        this.context = context;
    }

    // Called from the ad page's script with the measured size of its body.
    @JavascriptInterface
    public void readBodySize(String width, String height) {
        // Width and height arrive as strings, and text that is not an integer makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(height) > 0) {
            AdSize adSize = new AdSize(Integer.parseInt(width), Integer.parseInt(height));
            this.webView.setAdSize(adSize);

            // JavaScript interface methods run off the UI thread, so view work is posted through
            // runOnUiThread.
            MainActivity.instance.runOnUiThread(new ActionRunnable(26, this, height));
        } else {
            MainActivity.instance.runOnUiThread( new DelayedRunnable(this, 14) );
        }
    }

}
