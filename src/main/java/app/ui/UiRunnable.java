package app.ui;

import android.view.View;
import android.widget.Toast;

import app.player.AdManager;
import app.playlist.DownloadsFragment;
import app.playlist.PlaylistFragment2;
import app.playlist.ResultCallback;
import app.playlist.SubscriptionFragment;
import app.util.AppUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Work posted to the UI thread, chosen by code.
 *
 * Built with a code only (billing): 4 runs the app as unsubscribed after billing could not be
 * used, loading the banner ads; 6 refreshes the subscription screen after a purchase was
 * acknowledged; 7 loads the ads after a purchase failed its server check and also refreshes the
 * subscription screen.
 *
 * Built with an owner (a download's error listener, app.playlist.ResultCallback) and data (the
 * error, String[]): 6 ends the download's progress in DownloadsFragment, 7 in PlaylistFragment2;
 * both then tell the user the download failed.
 */
public final class UiRunnable implements Runnable {
    public final Object owner;
    public final Object data;
    public final int code;
    public final boolean flag;

    public UiRunnable(int code) {
        this(null, null, code, false);
    }

    public UiRunnable(Object owner, Object data, int code, boolean flag) {
        this.owner = owner;
        this.data = data;
        this.code = code;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (owner == null) {
            switch (code) {
                case 4:
                    AdManager.refreshAds();
                    break;
                case 6:
                    SubscriptionFragment.updateButtons(MainActivity.instance.findViewById(R.id.subscriptionContainer));
                    break;
                case 7: {
                    View view = MainActivity.instance.findViewById(R.id.subscriptionContainer);
                    SubscriptionFragment.updateButtons(view);
                    AdManager.refreshAds();
                    break;
                }
            }
            return;
        }
        ResultCallback callback = (ResultCallback) owner;
        switch (code) {
            case 6:
                DownloadsFragment.prepareProgress((DownloadsFragment) callback.obj, callback.loading, callback.allow);
                showDownloadError((String[]) data);
                DownloadsFragment.pendingSection = null;
                DownloadsFragment.pendingBook = null;
                break;
            case 7:
                PlaylistFragment2.setProgressVisible((PlaylistFragment2) callback.obj, callback.loading, callback.allow);
                showDownloadError((String[]) data);
                break;
        }
    }

    /**
     * The no-space text is kept only when the first message mentions "space" in any letter case;
     * any other error, or none, gives the generic text. No toast while no activity is visible.
     */
    public static void showDownloadError(String[] errors) {
        String message = MainActivity.instance.getString(R.string.message_no_space);
        String error = errors != null && errors.length > 0 && errors[0] != null ? errors[0] : "";
        if (!error.toLowerCase().contains("space")) {
            message = "La descarga ha fallado.";
        }
        if (AppUtils.isActivityVisible()) {
            Toast.makeText(MainActivity.instance, message, Toast.LENGTH_SHORT).show();
        }
    }
}
