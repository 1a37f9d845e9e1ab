/*
 * Handles banner load results for one ad container inside the main activity's ad layout. Each
 * child there carries an AdInfo tag, and a lower priority number ranks higher. On success, the
 * container is discarded if a better-ranked ad is already loaded. Otherwise it is shown, the
 * layout is sized, a divider is added once, and every other ad child is destroyed and removed. A
 * failure, or the success of a lower-ranked unit, posts an AdLoadRetry on AdManager's handler, so
 * loading keeps walking the unit list.
 */
package app.player;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

import ads.bridge.AdWebView;
import app.playlist2.AdInfo;
import app.util.AppUtils;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class BannerAdListener extends AdListener {
    public final ViewGroup container;

    public BannerAdListener(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdLoaded() {
        // A container without an AdInfo tag counts as priority 0, so no loaded child with a
        // non-negative priority displaces it.
        int priority = 0;
        if (container.getTag() != null && container.getTag() instanceof AdInfo) {
            priority = ((AdInfo) container.getTag()).priority;
        }
        // Becomes true only when this container is discarded; that skips the display path and the
        // later request for unit 0.
        boolean ready = false;
        LinearLayout adLayout = MainActivity.instance.findViewById(R.id.ad_layout);
        if (adLayout != null) {
            // Check and remove this ad if a loaded one has better priority.
            int childCount = adLayout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View child = adLayout.getChildAt(j);
                if (child != null && child.getTag() != null && child.getTag() instanceof AdInfo) {
                    AdInfo ad = (AdInfo) child.getTag();
                    // Example: this container has priority 2 and a child is tagged priority 0 with
                    // loaded set; 0 < 2, so this container is hidden, destroyed and removed, and
                    // the loop stops at that first match.
                    if (ad.priority < priority && ad.loaded) {
                        // Set current container not visible since another has better priority.
                        AdManager.setContainerVisible(container, false);
                        if (container instanceof AdView) {
                            ((AdView) container).destroy();
                        }
                        // A web-based container is torn down by destroying and dropping its
                        // WebView and its listener, and the static destroyed flag on AdWebView is
                        // raised.
                        if (container instanceof AdWebView) {
                            AdWebView adWebView = (AdWebView) container;
                            WebView webView = adWebView.webView;
                            if (webView != null) {
                                webView.destroy();
                                adWebView.webView = null;
                            }
                            adWebView.listener = null;
                            AdWebView.destroyed = true;
                        }
                        adLayout = ((LinearLayout) MainActivity.instance.findViewById(R.id.ad_layout));
                        if (adLayout != null) {
                            adLayout.removeView(container);
                        }
                        ready = true;
                        break;
                    }
                }
            }
        }
        if (!ready) {
            AdSize adSize = null;
            if (container instanceof AdView) {
                adSize = ((AdView) container).getAdSize();
            }
            if (container instanceof AdWebView) {
                adSize = ((AdWebView) container).getAdSize();
            }
            if (adSize != null) {
                adLayout = MainActivity.instance.findViewById(R.id.ad_layout);
                if (adLayout != null) {
                    float density = AppUtils.getActiveContext().getResources().getDisplayMetrics().density;
                    // Ad sizes are in dp, and multiplying by the screen density gives pixels; for
                    // example, 50 dp at density 2.0 becomes 100 px.
                    int height = Math.round(adSize.getHeight() * density);
                    // The cached height is applied at most once, guarded by heightApplied. If the
                    // measured height is set just after, it overwrites the cached one.
                    if (!AdManager.heightApplied && AdManager.cachedHeight > 0) {
                        ViewGroup.LayoutParams lParams = adLayout.getLayoutParams();
                        lParams.height = AdManager.cachedHeight;
                        AdManager.heightApplied = true;
                    }
                    // The measured height is written only on the first load that yields a positive
                    // value; later ads of other sizes leave the layout height unchanged.
                    if (!AdManager.adHeightSet) {
                        AdManager.adHeight = height;
                        if (AdManager.adHeight > 0) {
                            ViewGroup.LayoutParams lParams = adLayout.getLayoutParams();
                            lParams.height = AdManager.adHeight;
                            AdManager.adHeightSet = true;
                        }
                    }
                }
            }
            adLayout = MainActivity.instance.findViewById(R.id.ad_layout);
            // The separator is created with zero height, so adding its height to the layout below
            // leaves the layout height as it is.
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            // The tag lookup keeps at most one separator, and it is inserted at index 0, above the
            // ads.
            if (adLayout != null && adLayout.findViewWithTag("separator") == null) {
                View separator = new View(MainActivity.instance);
                separator.setTag("separator");
                separator.setLayoutParams(params3);
                Resources resources = MainActivity.instance.getResources();
                separator.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color_divider, null));
                ViewGroup.LayoutParams lParams = adLayout.getLayoutParams();
                lParams.height += separator.getLayoutParams().height;
                adLayout.addView(separator, 0);
            }
            // New ad was loaded successfully.
            AdManager.setContainerVisible(container, true);
            // Remove the other ads in the same container
            LinearLayout playlistContainer = MainActivity.instance.findViewById(R.id.ad_layout);
            if (playlistContainer != null) {
                // Children are gathered first and removed after the loop, because removing them
                // inside it would shift the indexes the loop walks up to the original child count.
                List<View> viewsToRemove = new ArrayList<>();
                int childCount = playlistContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // An exception on one child is swallowed, so the remaining children are still
                    // checked.
                    try {
                        View child = playlistContainer.getChildAt(i);
                        if (child == null || child.getTag() == null) continue;
                        if (!(child.getTag() instanceof AdInfo)) continue;
                        AdInfo adInfo = (AdInfo) child.getTag();
                        // A child whose tag has the same priority and loaded set is kept. Every
                        // other AdInfo child, whether loaded or not, is destroyed and removed.
                        if (adInfo == null || (adInfo.priority == priority && adInfo.loaded)) continue;
                        if (child instanceof AdView) {
                            ((AdView) child).destroy();
                        }
                        if (child instanceof AdWebView) {
                            AdWebView adWebView = (AdWebView) child;
                            WebView webView = adWebView.webView;
                            if (webView != null) {
                                webView.destroy();
                                adWebView.webView = null;
                            }
                            adWebView.listener = null;
                            AdWebView.destroyed = true;
                        }
                        viewsToRemove.add(child);
                    } catch (Exception e) {
                        //ignored
                    }
                }
                for (View v : viewsToRemove) {
                    playlistContainer.removeView(v);
                }
            }
        }
        // Without Play services, no further ad unit is requested after a successful load.
        if (!AppUtils.checkPlayServices()) return;
        boolean loaded;
        // A lower-ranked unit (priority above 0) that stayed on screen schedules a request for
        // unit 0 after loadDelay, unless AdManager.isAdLoaded(0) already reports it.
        if (priority > 0 && !ready) {
            loaded = AdManager.adUnitIds != null && AdManager.adUnitIds.length > 0;
            if (loaded && !AdManager.isAdLoaded(0)) {
                AdManager.handler.postDelayed(new AdLoadRetry(container, 1), AdManager.loadDelay);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Each failure retries after retryDelay in mode 0, which moves on to the unit after this
        // container's priority.
        AdManager.handler.postDelayed(new AdLoadRetry(container, 0), AdManager.retryDelay);
    }
}
