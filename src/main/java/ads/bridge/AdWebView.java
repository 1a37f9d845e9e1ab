/*
 * Shows house ads as HTML inside a LinearLayout whose one child is a WebView. getAdList requests
 * the ad list from "/AdsProvider/Ad" in the background and hands the result to a
 * TaskResultHandler, and parseAdList turns a JSON array into AdEntity objects. showAd loads one
 * ad's HTML into a one-pixel-high web view and exposes an AdScriptBridge to the page as "Android".
 * The page's script reports its body size through that bridge, and the size is stored here as
 * adSize.
 */
package ads.bridge;

import app.catalog.UserAgentTask;
import app.velmeza.pager.TaskResultHandler;
import app.util.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.vo.ads.AdEntity;

import org.json.JSONArray;
import org.json.JSONException;

public final class AdWebView extends LinearLayout {

    public WebView webView;
    public AdListener listener;
    public AdSize adSize;

    public static boolean sEnabled = true;
    /**
     * Set when a house ad view is torn down because a better-ranked banner loaded
     * (BannerAdListener).
     */
    public static boolean destroyed;

    public AdWebView(Context context) {
        super(context);
        // The banner's only child is the web view of layout_web_view.
        LayoutInflater.from(context).inflate(R.layout.layout_web_view, this, true);
        webView = findViewById(R.id.web_view);
    }

    // Lets helpers outside this class resize the web view.
    public static void updateWebViewHeight(AdWebView view, int height) {
        view.setWebViewHeight(height);
    }

    public void getAdList() {
        TaskResultHandler handler = new TaskResultHandler(this, 3);
        UserAgentTask recuperator = new UserAgentTask(1, handler);
        recuperator.executeInBackground("/AdsProvider/Ad");
    }

    public final void showAd(AdEntity ad) {
        // LayoutParams heights are in pixels, so the ad starts one pixel tall, and
        // updateWebViewHeight can later set its real height.
        setWebViewHeight(1);

        String content = ad.getContent();
        setHtmlContent(content);

        // Without JavaScript the page's script could not call readBodySize, and adSize would stay
        // unset.
        webView.getSettings().setJavaScriptEnabled(true);

        AdScriptBridge scriptInterface = new AdScriptBridge(this, AppUtils.getActiveContext());
        webView.addJavascriptInterface(scriptInterface, "Android");

        webView.setWebViewClient(new AdWebViewClient(this, 0));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setHtmlContent(String content) {
        // Zero margins and padding, plus full-width, auto-height images, make the body's size
        // match the ad content, which is the size the page's script reports.
        String html = "<!DOCTYPE html><html><head><style>body{margin:0;padding:0;background-color:black;}p{margin:0;padding:0;}img{width:100%;height:auto;}</style></head><body>" + content + "</body></html>";
        // A null base URL makes the page load as about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public static ArrayList parseAdList(String string) throws JSONException {
        Gson gson = new Gson();
        ArrayList list = new ArrayList();

        // The input must be a JSON array of objects, or JSONException is thrown; "[]" gives an
        // empty list and an array of two objects gives two AdEntity items.
        JSONArray array = new JSONArray(string);
        for (int index = 0; index < array.length(); index++) {
            // Each object is turned back into JSON text so Gson can map it onto AdEntity's fields.
            String value = array.getJSONObject(index).toString();

            AdEntity connection = gson.fromJson(value, AdEntity.class);
            list.add(connection);
        }

        return list;
    }

    private void setWebViewHeight(int value) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, value);
        webView.setLayoutParams(layoutParams);
    }
}
