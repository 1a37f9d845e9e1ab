/*
 * A vertical LinearLayout wrapping a WebView that shows an HTML ad from the server. loadAd asks
 * ApiUtil for /AdsProvider/Ad only while the static initializing flag is set; the reply is parsed
 * as a JSON array of AdEntity and the first entry is rendered. The WebView starts one pixel tall,
 * and after the page finishes, injected JavaScript reports the body size to WebViewInterface.
 * destroy releases the WebView and resets the flag so a later load can fetch again.
 */
package mx.cynetia.himnario.vo.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.util.ApiUtil;
import mx.cynetia.himnario.util.Utils;

import org.json.JSONArray;

public final class AdProviderView extends LinearLayout {
    /**
     * Static, so it is shared by every instance: once any response arrives, loadAd on all views
     * does nothing until destroy runs.
     */
    private static boolean initializing = true;
    AdListener adListener;
    AdSize adSize;
    WebView webView;

    public AdProviderView(Context ctx) {
        super(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.layout_web_view, this, true);

        this.webView = findViewById(R.id.web_view);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public static void processAdResponse(AdProviderView adProviderView, String[] response) {
        // Cleared before the checks, so even a response that is ignored stops further requests.
        initializing = false;
        if (!Utils.isActivityRunning() || response.length < 1) {
            return;
        }
        if (response[0] == null) {
            return;
        }

        try {
            Gson gson = new Gson();
            List<AdEntity> ads = new ArrayList<>();
            JSONArray adsObj = new JSONArray(response[0]);

            for (int i = 0; i < adsObj.length(); i++) {
                ads.add(gson.fromJson(adsObj.getJSONObject(i).toString(), AdEntity.class));
            }

            // Only the first ad is shown; an empty array renders nothing and does not notify the
            // listener.
            if (!ads.isEmpty()) {
                adProviderView.processAdEntity(ads.get(0));
            }
        } catch (Exception ex) {
            LoadAdError error = new LoadAdError(1, "Error loading ad", AdProviderView.class.getSimpleName(), null, null);
            if (adProviderView.adListener != null) {
                adProviderView.adListener.onAdFailedToLoad(error);
            }
        }
    }

    /**
     * Width always matches the parent; only the height changes.
     */
    final void setWebViewHeight(int height) {
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        this.webView.setLayoutParams(webViewLayoutParams);
    }

    public final void destroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        this.adListener = null;
        initializing = true;
    }

    public void getAdList() {
        ApiUtil api = new ApiUtil(1, response -> {
            AdProviderView.processAdResponse(AdProviderView.this, response);
        });

        api.execute(new String[]{"/AdsProvider/Ad"});
    }

    public AdSize getAdSize() {
        return this.adSize;
    }

    public final void loadAd() {
        if (initializing) {
            this.getAdList();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void processAdEntity(AdEntity ad) {
        // One pixel tall keeps the ad hidden until its real body height is reported.
        this.setWebViewHeight(1);

        this.setHtmlContent(ad.getContent());
        // JavaScript is needed for the size callback injected in onPageFinished.
        this.webView.getSettings().setJavaScriptEnabled(true);
        WebViewInterface wvi = new WebViewInterface(this, Utils.getContext());

        // The name "Android" must match the object used in the injected javascript: URL.
        this.webView.addJavascriptInterface(wvi, "Android");

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                // Reports the rendered body size back through the JavaScript interface
                webView.loadUrl("javascript:Android.readBodySize(document.body.scrollWidth, document.body.scrollHeight);");
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links open in an external VIEW activity, and returning true keeps the WebView
                // from navigating itself.
                Intent intent = new Intent("android.intent.action.VIEW", request.getUrl());
                Intent browserIntent = intent.addFlags(268435456);
                view.getContext().startActivity(browserIntent);
                return true;
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdSize(AdSize size) {
        this.adSize = size;
    }

    public void setHtmlContent(String htmlContent) {
        // The ad content is inserted into the body as is, with margins removed and images scaled
        // to full width.
        String encodedHtml = "<!DOCTYPE html><html><head><style>body{margin:0;padding:0;background-color:black;}p{margin:0;padding:0;}img{width:100%;height:auto;}</style></head><body>" + htmlContent + "</body></html>";

        this.webView.loadDataWithBaseURL(null, encodedHtml, "text/html", "UTF-8", null);
    }
}
