package ads.bridge;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the in-house banner. When the ad page has loaded it asks the page for its
 * body size through the "Android" bridge (AdScriptBridge.readBodySize); links open outside the
 * app with ACTION_VIEW.
 */
public final class AdWebViewClient extends WebViewClient {

    public final AdWebView adView;
    public final int kind;

    public AdWebViewClient(AdWebView adView, int kind) {
        this.adView = adView;
        this.kind = kind;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Reports the rendered body size back through the JavaScript interface
        adView.webView.loadUrl("javascript:Android.readBodySize(document.body.scrollWidth, document.body.scrollHeight);");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent("android.intent.action.VIEW", request.getUrl());
        view.getContext().startActivity(intent.addFlags(268435456));
        return true;
    }
}
