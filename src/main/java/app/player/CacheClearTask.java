/*
 * Completion callback that calls d_2.u with the main activity and null, then posts UiRunnable mode
 * 7 to the UI thread.
 */
package app.player;

import app.callback.DoneCallback;
import app.ui.UiRunnable;
import mx.cynetia.himnario.activity.MainActivity;

public final class CacheClearTask implements DoneCallback {
    public CacheClearTask() {}

    @Override
    public void onDone() {
        com.bumptech.glide.d_2.u(MainActivity.instance, null);
        MainActivity.instance.runOnUiThread(new UiRunnable(7));
    }
}
