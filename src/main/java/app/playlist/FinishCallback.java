package app.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.DoneCallback;
import app.playlist2.ResourceRequest;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * End of one item's download in DownloadsFragment. On the UI thread: when the file is now on
 * disk, the row (if it still shows this hymn) gets its download mark, its progress bar stays, and
 * the queue goes on through action; otherwise the row's progress is hidden and the queue stops,
 * clearing the pending book and section. clean pushes the footer restore back, as in
 * DownloadsFragment.prepareProgress.
 */
public final class FinishCallback implements DoneCallback, Runnable {
    public final DownloadsFragment owner;
    public final Integer formId;
    public final ProgressBar progress;
    public final boolean clean;
    public final NextAction action;

    public FinishCallback(DownloadsFragment owner, Integer formId, ProgressBar progress, boolean clean, NextAction action) {
        this.owner = owner;
        this.formId = formId;
        this.progress = progress;
        this.clean = clean;
        this.action = action;
    }

    @Override
    public final void onDone() {
        MainActivity.instance.runOnUiThread(this);
    }

    @Override
    public final void run() {
        // Reads the pending fields, which startDownloadTask sets just before the download starts.
        boolean downloaded = new ResourceRequest(DownloadsFragment.pendingBook, DownloadsFragment.pendingSection, formId, false, true).findLocalFile(true).found;
        if (downloaded) {
            if (progress != null) {
                ViewGroup row = (ViewGroup) progress.getParent().getParent();
                Integer shown = (Integer) ((TextView) row.findViewById(R.id.song_number)).getTag();
                if (shown != null && shown.equals(formId)) {
                    row.findViewById(R.id.icon_downloaded).setVisibility(View.VISIBLE);
                }
            }
            DownloadsFragment.prepareProgress(owner, null, clean);
            if (action != null) {
                action.next();
            }
        } else {
            DownloadsFragment.prepareProgress(owner, progress, clean);
            DownloadsFragment.pendingSection = null;
            DownloadsFragment.pendingBook = null;
        }
    }
}
