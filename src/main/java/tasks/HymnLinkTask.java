package tasks;

import android.os.Looper;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * Opens the hymn named by a deep link. Started on a new thread by MainActivity.handleIntent; the
 * page change itself runs on the UI thread. source is 1 for himnario:// links and 2 for web links.
 */
public final class HymnLinkTask implements Runnable {
    public final MainActivity activity;
    public final String version;
    public final Integer number;
    public final int source;

    public HymnLinkTask(MainActivity activity, String version, Integer number, int source) {
        this.activity = activity;
        this.version = version;
        this.number = number;
        this.source = source;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.selectHymnPage(version, number, null);
    }
}
