/*
 * Runnable posted after an ad container's load callback to pick the next ad unit to request. Mode
 * 0 follows a failed load: while Play services are available, it moves to the unit after the
 * container's priority and wraps to the first. Any other mode follows the success of a
 * lower-ranked unit and requests unit 0 again. Both paths hide the container first.
 */
package app.player;

import android.view.ViewGroup;

import app.playlist2.AdInfo;
import app.util.AppUtils;

public final class AdLoadRetry implements Runnable {
    public final int mode;
    public final ViewGroup adContainer;

    public AdLoadRetry(ViewGroup adContainer, int mode) {
        this.mode = mode;
        this.adContainer = adContainer;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: //onAdFailedToLoad
                if (!AppUtils.checkPlayServices()) break;
                if (AdManager.adUnitIds != null && AdManager.adUnitIds.length > 0) {
                    AdManager.setContainerVisible(adContainer, false);
                    int index = 0;
                    if (adContainer.getTag() != null && adContainer.getTag() instanceof AdInfo) {
                        index = ((AdInfo) adContainer.getTag()).priority + 1;
                    }
                    // Example: a container tagged with priority 1 that fails moves to index 2;
                    // with only two unit ids, 2 is out of range and wraps to 0.
                    if (index >= AdManager.adUnitIds.length) {
                        index = 0;
                    }
                    //start the process only if the ad is not loading or loaded
                    if (!AdManager.isAdLoaded(index)) AdManager.loadAd(index);
                }
                break;
            default: //onAdLoaded
                AdManager.setContainerVisible(adContainer, false);
                AdManager.loadAd(0);
                break;
        }
    }
}
