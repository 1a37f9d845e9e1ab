package overlays;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Progress view of one download, stacked in R.id.downloadStack. release drops its content when
 * the activity goes away.
 */
public class ProgressOverlay extends FrameLayout {
    public ProgressOverlay(Context context) {
        super(context);
    }

    public void release() {
        removeAllViews();
    }
}
