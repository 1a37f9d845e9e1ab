package app.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ads.bridge.AdWebView;
import app.playlist2.AdInfo;
import app.util.AppUtils;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Banner ads shown in R.id.ad_layout. Each banner unit has a priority, its index in adUnitIds;
 * a lower number wins. Every banner view carries an AdInfo tag with that priority and whether it
 * is loaded; BannerAdListener and AdLoadRetry decide which one stays.
 */
public abstract class AdManager {

    /**
     * Banner units in priority order (R.array.ad_units, "network adId"); with none set no banner
     * is loaded.
     */
    public static String[] adUnitIds;

    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Delay before a lower-ranked banner that is showing tries unit 0 again, in ms.
     */
    public static long loadDelay = 60000L;

    /**
     * Delay before the next unit is tried after a failed load, in ms.
     */
    public static long retryDelay = 30000L;

    /**
     * Height of the ad container measured before the first ad (helper.AdMobHelper$2), applied
     * once when above 0.
     */
    public static int cachedHeight;
    public static boolean heightApplied;

    /**
     * Height of the first banner shown, in px, applied once.
     */
    public static int adHeight;
    public static boolean adHeightSet;

    /**
     * Ad state and counters; MainActivity resets them on every resume.
     */
    public static boolean isLoading;
    public static boolean isShowing;
    public static int retryCount;
    public static int shownCount;

    /**
     * Shows or hides a banner container and records in its AdInfo tag whether it counts as
     * loaded.
     */
    public static void setContainerVisible(ViewGroup container, boolean visible) {
        if (container == null) {
            return;
        }
        if (container.getTag() instanceof AdInfo) {
            ((AdInfo) container.getTag()).loaded = visible;
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True when a banner of this priority is already in the ad layout, loading or loaded.
     */
    public static boolean isAdLoaded(int priority) {
        MainActivity activity = MainActivity.instance;
        if (activity == null) {
            return false;
        }
        LinearLayout adLayout = activity.findViewById(R.id.ad_layout);
        if (adLayout == null) {
            return false;
        }
        for (int i = 0; i < adLayout.getChildCount(); i++) {
            View child = adLayout.getChildAt(i);
            if (child != null && child.getTag() instanceof AdInfo
                    && ((AdInfo) child.getTag()).priority == priority) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a hidden banner for the unit at this index to the ad layout and starts loading it (a
     * Mobile Ads banner, or for the house unit an AdWebView); BannerAdListener shows it once loaded.
     */
    public static void loadAd(int index) {
        MainActivity activity = MainActivity.instance;
        if (activity == null || adUnitIds == null || index < 0 || index >= adUnitIds.length) {
            return;
        }
        LinearLayout adLayout = activity.findViewById(R.id.ad_layout);
        if (adLayout == null) {
            return;
        }
        String[] unit = adUnitIds[index].split(" ");
        AdInfo info = new AdInfo();
        info.network = unit[0];
        info.adId = unit[1];
        info.priority = index;
        info.loaded = false;
        if ("house".equals(info.network)) {
            // The app's own ad: a web view of the server's page, shown once the page reports its size.
            AdWebView adWebView = new AdWebView(activity);
            adWebView.setTag(info);
            adWebView.setVisibility(View.GONE);
            adWebView.setAdListener(new BannerAdListener(adWebView));
            adLayout.addView(adWebView);
            adWebView.getAdList();
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(info.adId);
        adView.setTag(info);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new BannerAdListener(adView));
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads the first unit again, e.g. after the consent form was closed; not while a subscription
     * is stored (the unpaid paths clear it first).
     */
    public static void refreshAds() {
        if (!AppUtils.checkPlayServices() || MainActivity.instance == null || MainActivity.instance
                .getSharedPreferences("titanium", 0).getString("APP-SUBSCRIPTION-SKU", null) != null) {
            return;
        }
        if (adUnitIds != null && adUnitIds.length > 0 && !isAdLoaded(0)) {
            loadAd(0);
        }
    }
}
