package app.velmeza.pager;

import android.app.Activity;
import android.view.View;

/**
 * Holder of a fullscreen hymn image page. TaskRunnable kind 4 hands it a loaded page image on the
 * UI thread, and ActionRunnable kind 14 shows a failed download's message in its activity.
 */
public interface ImageLoaderHolder {
    Activity getActivity();

    void handleClick(View view, Integer position, boolean fileExists, String fileUrl);
}
