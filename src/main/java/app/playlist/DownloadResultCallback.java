package app.playlist;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.DoneCallback;
import app.playlist2.ResourceRequest;
import app.playlist2.Song;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * End of one song's download in PlaylistFragment2's "download all" batch. On the UI thread: when
 * the file is now on disk, the row (if it still shows this song) gets its tick for 5 seconds and
 * the batch goes on through next; otherwise the row's progress is hidden and the batch ends.
 * fromBatch is true for downloads the fragment started itself, which also restore its buttons.
 */
public final class DownloadResultCallback implements DoneCallback, Runnable {
    public final PlaylistFragment2 owner;
    public final Song song;
    public final ProgressBar progressBar;
    public final boolean fromBatch;
    public final PlayCallback next;

    public DownloadResultCallback(PlaylistFragment2 owner, Song song, ProgressBar progressBar, boolean fromBatch, PlayCallback next) {
        this.owner = owner;
        this.song = song;
        this.progressBar = progressBar;
        this.fromBatch = fromBatch;
        this.next = next;
    }

    @Override
    public final void onDone() {
        MainActivity.instance.runOnUiThread(this);
    }

    @Override
    public final void run() {
        if (new ResourceRequest(song.type, song.version, song.number, false, true).findLocalFile(true).found) {
            if (progressBar != null) {
                ViewGroup row = (ViewGroup) progressBar.getParent().getParent();
                String tag = (String) ((TextView) row.findViewById(R.id.song_number)).getTag();
                if (tag != null && tag.equals(song.toString())) {
                    row.findViewById(R.id.icon_downloaded).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new HideViewsRunnable(row, 1), 5000L);
                }
            }
            PlaylistFragment2.setProgressVisible(owner, null, fromBatch);
            if (next != null) {
                next.onFinished();
            }
        } else {
            PlaylistFragment2.setProgressVisible(owner, progressBar, fromBatch);
            PlaylistFragment2.activePlaylistId = 0L;
        }
    }
}
