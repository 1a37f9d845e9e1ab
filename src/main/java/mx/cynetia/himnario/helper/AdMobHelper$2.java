/*
 * Layout listener that, while AdManager.adHeight is still zero, stores how far the container's top
 * edge moved as AdManager.cachedHeight, then unregisters itself and sets the container height to
 * 1.
 */
package mx.cynetia.himnario.helper;

import android.view.View;
import android.widget.LinearLayout;

import app.player.AdManager;

//measure the ad container height before the first ad is sized
public final class AdMobHelper$2 implements View.OnLayoutChangeListener {
    final LinearLayout adContainer;

    public AdMobHelper$2(LinearLayout adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The top edge's shift between layouts: a top of 250 after 300 gives 50, while zero means
        // no vertical move and nothing is cached.
        final int preSize = Math.abs(top - oldTop);
        if (preSize > 0 && AdManager.adHeight == 0) {
            AdManager.cachedHeight = Math.abs(preSize);
            v.removeOnLayoutChangeListener(this);
            adContainer.getLayoutParams().height = 1;
        }
    }
}
