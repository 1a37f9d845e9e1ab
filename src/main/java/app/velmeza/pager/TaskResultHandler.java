/*
 * Routes one result callback to one of four receivers chosen by kind: an image loader holder, a
 * download's progress display, the playback controller's error path, or an ad view. Each branch
 * casts target and results as the class comment lists. Branches 0 and 1 move UI work onto the main
 * thread through ActionRunnable, while branch 2 stops playback, shows an error dialog and logs a
 * trimmed error event.
 */
package app.velmeza.pager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.vo.ads.AdEntity;

import app.callback.ResultCallback;
import app.tasks.ActionRunnable;
import app.player.DownloadTask;
import app.player.PlaybackController;
import mx.cynetia.himnario.util.MessageUtil;
import app.util.AppUtils;
import ads.bridge.AdWebView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * kind fixes the types of both target and results: 0 is ImageLoaderHolder with String[], 1
 * DownloadTask with Long[], 2 PlaybackController with String[], and anything else AdWebView with
 * String[]. A mismatch throws ClassCastException.
 */
public final class TaskResultHandler implements ResultCallback {
    public final int kind;
    public final Object target;

    public TaskResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object[] results) {
        switch (kind) {
            case 0:
                ImageLoaderHolder fragment = (ImageLoaderHolder) this.target;
                fragment.activity.runOnUiThread(
                        new ActionRunnable(14, fragment, (String[]) results));
                break;

            case 1:
                Long[] values = (Long[]) results;
                DownloadTask task = (DownloadTask) target;
                task.getClass();
                // Only the first value is used, truncated to int. The bar is updated on the
                // calling thread, while the text goes through the UI thread and only when
                // MainActivity.instance is set.
                int progress = values[0].intValue();
                ProgressBar progressBar = task.progressBar;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
                if (task.progressText != null) {
                    String text = "" + progress;
                    Activity activity = MainActivity.instance;
                    if (activity != null) {
                        activity.runOnUiThread(
                                new ActionRunnable(18, task, text));
                    }
                }
                break;

            case 2:
                PlaybackController controller = (PlaybackController) this.target;
                String[] message = (String[]) results;
                controller.getClass();
                PlaybackController.switchPending = true;
                StringBuilder sb = new StringBuilder();
                // A single message is used as is; with several, each is followed by " | ", e.g.
                // {"a","b"} gives "a | b | ". An empty array gives an empty string.
                if (message.length == 1) {
                    sb.append(message[0]);
                } else {
                    for (String msg : message) {
                        sb.append(msg);
                        sb.append(" | ");
                    }
                }
                controller.stopPlayback(null);
                MessageUtil.message(controller.playerFragment.getActivity(), "Error",
                        "Ocurri\u00f3 un error al intentar reproducir el himno.\nPrueba descargarlo primero e intenta de nuevo.");
                String error = sb.toString();
                Bundle bundle = new Bundle();
                // Trimmed to its first 100 characters before logging; shorter strings pass whole.
                bundle.putString("error", (error != null && error.length() > 100) ? error.substring(0, 100) : error);
                AppUtils.logFirebaseEvent(bundle, "player_helper");
                break;

            default:
                String[] ads = (String[]) results;
                AdWebView adWebView = (AdWebView) target;
                adWebView.getClass();
                // Static flag cleared before parsing, whatever the outcome.
                AdWebView.sEnabled = false;
                // Only the first string is parsed and only the first ad of the list is shown; an
                // empty list shows nothing. Any exception while parsing or showing is reported to
                // the view's listener, if one is set, as a LoadAdError with code 1.
                if (AppUtils.isActivityVisible() && ads.length > 0) {
                    String ad = ads[0];
                    if (ad != null) {
                        try {
                            ArrayList<AdEntity> list = AdWebView.parseAdList(ad);
                            if (!list.isEmpty()) {
                                AdEntity current = list.get(0);
                                adWebView.showAd(current);
                            }
                        } catch (Exception e) {
                            LoadAdError adError = new LoadAdError(1, "Error loading ad", "AdProviderView", null, null);
                            AdListener listener = adWebView.listener;
                            if (listener != null) {
                                listener.onAdFailedToLoad(adError);
                            }
                        }
                    }
                }
                break;
        }
    }
}
