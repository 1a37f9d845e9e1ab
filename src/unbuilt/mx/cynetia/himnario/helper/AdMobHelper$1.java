/*
 * Reacts to load results of a banner placed in the shared mediaBanner_1 container. On load it
 * compares its priority with the AdInfo tags of the other views there and discards itself if a
 * loaded ad with a lower priority number exists. Otherwise it sizes the container from the ad
 * height, adds one separator, marks itself loaded and removes the other ad views. The sizing flags
 * are static AdMobHelper fields shared by every listener. If it is not priority 0 and Google Play
 * services are present, it posts an AdViewRunnable after a delay; on failure it posts a delayed
 * d_2 task.
 */
package mx.cynetia.himnario.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.d_2;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.AdInfo;
import mx.cynetia.himnario.vo.ads.AdProviderView;

import tasks.AdViewRunnable;

//handles the load events of a banner ad
final class AdMobHelper$1 extends AdListener {
    /**
     * The banner this listener reports for; the destroy and sizing branches handle AdView and
     * AdProviderView, and any other ViewGroup is still marked loaded but never sizes the
     * container.
     */
    final ViewGroup adView;

    public AdMobHelper$1(ViewGroup adView) {
        this.adView = adView;
    }

    @Override
    public final void onAdLoaded() {
        final ViewGroup adView                  = this.adView;
        // Lower numbers rank higher; 0 is the priority checked below when deciding whether to load
        // a default ad.
        final int       currentPriority         = AdMobHelper.getAdPriority(adView);

        //do not load because a most important ad is already loaded, so unload this ad
        boolean unloadCurrent = false;
        // With currentPriority 2, a loaded sibling of priority 0 or 1 makes this ad step aside,
        // while an unloaded one or one of priority 2 or higher does not.
        final LinearLayout adParent = MainActivity.activity.findViewById(R.id.mediaBanner_1);
        if (adParent != null) {
            final int childCount = adParent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View faView = adParent.getChildAt(i);
                if (faView != null && faView.getTag() != null && faView.getTag() instanceof AdInfo) {
                    final AdInfo adInfo = (AdInfo) faView.getTag();
                    if (adInfo.getPriority() < currentPriority && adInfo.isLoaded()) {
                        unloadCurrent = true;
                        break;
                    }
                }
            }
        }

        if (unloadCurrent) {
            // This ad is marked unloaded, destroyed and taken out of the container; returning
            // skips sizing, the separator and the cleanup pass, so the stronger ad is left
            // untouched.
            AdMobHelper.setAdLoaded(adView, false);
            if (adView instanceof AdView) {
                ((AdView) adView).destroy();
            }
            if (adView instanceof AdProviderView) {
                ((AdProviderView) adView).destroy();
            }
            final LinearLayout adContainerView = MainActivity.activity.findViewById(R.id.mediaBanner_1);
            if (adContainerView != null) {
                adContainerView.removeView(adView);
            }
            return;
        }

        AdSize adSize = null;
        if (adView instanceof AdView) {
            adSize = ((AdView) adView).getAdSize();
        }
        if (adView instanceof AdProviderView) {
            adSize = ((AdProviderView) adView).getAdSize();
        }
        if (adSize != null) {
            // AdSize heights are in dp and are converted with the display density below.
            final int  adHeight                 = adSize.getHeight();
            final LinearLayout adContainerView  = (LinearLayout) MainActivity.activity.findViewById(R.id.mediaBanner_1);
            if (adContainerView != null) {
                //ad height in pixels using the device density
                final float     deviceDensity = Utils.getContext().getResources().getDisplayMetrics().density;
                // 50 dp at density 2.75 is 137.5, which Math.round turns into 138 pixels.
                final int       size = Math.round(adHeight * deviceDensity);

                //apply the container height measured before the first ad, only once
                if (!AdMobHelper.adContainerPreSizeSet && AdMobHelper.adContainerPreSize > 0) {
                    // Both size flags are static, so each is set at most once for all banners; if
                    // both are still unset, the measured ad size assigned just below overrides
                    // this pre-size in the same call.
                    adContainerView.getLayoutParams().height = AdMobHelper.adContainerPreSize;
                    AdMobHelper.adContainerPreSizeSet = true;
                }

                //fix banner container based on ad load size
                if (!AdMobHelper.adContainerSizeSet) {
                    AdMobHelper.adContainerSize = size;

                    // A zero size leaves the flag unset, so a later load can still set the height.
                    if (AdMobHelper.adContainerSize > 0) {
                        adContainerView.getLayoutParams().height = AdMobHelper.adContainerSize;
                        AdMobHelper.adContainerSizeSet = true;
                    }
                }
            }
        }

        //add a separator line to the ad container
        final LinearLayout adContainerView = (LinearLayout) MainActivity.activity.findViewById(R.id.mediaBanner_1);
        final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // The "separator" tag keeps it to a single separator at index 0; it is full width with
        // zero height, and its String tag keeps it out of the AdInfo checks.
        if (adContainerView != null && adContainerView.findViewWithTag("separator") == null) {
            View separator = new View(MainActivity.activity);
            separator.setTag("separator");
            separator.setLayoutParams(separatorParams);
            separator.setBackgroundColor(ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.f7f, null));

            final android.view.ViewGroup.LayoutParams params = adContainerView.getLayoutParams();
            final int defaultSize = params.height;
            params.height = defaultSize;

            //add separator at the begining of the list
            adContainerView.addView(separator, 0);
        }

        //set loaded status
        AdMobHelper.setAdLoaded(adView, true);

        //remove every other ad that is not the current loaded one
        final LinearLayout adParent4Default = MainActivity.activity.findViewById(R.id.mediaBanner_1);
        // This pass keeps only views whose AdInfo is loaded and has the current priority, so this
        // ad must be marked loaded before it; every other tagged ad is removed, and destroyed if
        // it is an AdView or AdProviderView.
        if (adParent4Default != null) {
            // Views are collected first and removed after the loop, because removing by index
            // while iterating would shift later children and skip some.
            final ArrayList<View> toRemove = new ArrayList<>();
            for (int i = 0; i < adParent4Default.getChildCount(); i++) {
                // An exception for one child is swallowed so the remaining children are still
                // checked.
                try {
                    final View faView = adParent4Default.getChildAt(i);
                    if (faView != null && faView.getTag() != null && faView.getTag() instanceof AdInfo) {
                        final AdInfo adInfo = (AdInfo) faView.getTag();
                        //not the current loaded ad, or not loaded, is a mark to remove
                        if (adInfo != null && !(adInfo.getPriority() == currentPriority && adInfo.isLoaded())) {
                            if (faView instanceof AdView) {
                                ((AdView) faView).destroy();
                            }
                            if (faView instanceof AdProviderView) {
                                ((AdProviderView) faView).destroy();
                            }
                            //remove non allowed ad
                            toRemove.add(faView);
                        }
                    }
                } catch (Exception e) {}
            }
            for (View faView : toRemove) {
                adParent4Default.removeView(faView);
            }
        }

        //default ads need google play services
        if (!Utils.isGoogleServicesAvailable()) {
            // Without Google Play services no default ad is requested, though the ad that just
            // loaded stays.
            return;
        }

        //try to load default ad, if the current ad was not the most important
        if (currentPriority > 0 && AdMobHelper.adUnitList != null && AdMobHelper.adUnitList.length > 0 && !AdMobHelper.isPriorityLoaded(0)) {
            // Beyond priority, ad units must exist and no priority-0 ad may be loaded; the
            // runnable is posted on the shared adMobTimer after DELAY_DEFAULT.
            AdMobHelper.adMobTimer.postDelayed(new AdViewRunnable(this.adView, 1), AdMobHelper.DELAY_DEFAULT);
        }
	}

    @Override
    public final void onAdFailedToLoad(final LoadAdError errorCode) {
        // The error is not inspected; every failure posts a d_2 task for this view on adMobTimer
        // after DELAY_FAIL_DEFAULT.
        AdMobHelper.adMobTimer.postDelayed(new d_2(adView, 2), AdMobHelper.DELAY_FAIL_DEFAULT);
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdClosed() {
    }
}
