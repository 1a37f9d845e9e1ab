package app.velmeza.pager;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import app.player.HymnCache;
import app.playlist2.ResourceRequest;
import app.playlist2.Song;

import mx.cynetia.himnario.R;

/**
 * Runs on the UI thread once a download from the page's download dialog is done. The download
 * button goes once every type of the song is cached. A file that is really there fills its bar to
 * 100, tints it, and its progress row goes away 5 s later.
 */
public final class DownloadTask implements Runnable {
    public final HymnPagerAdapter owner;
    public final Song song;
    public final View view;
    public final String type;
    public final ProgressBar progress;

    public DownloadTask(HymnPagerAdapter owner, Song song, View view, String type, ProgressBar progress) {
        this.owner = owner;
        this.song = song;
        this.view = view;
        this.type = type;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (HymnCache.isCached(song)) {
            view.setVisibility(View.GONE);
        }
        // The file is looked up again, so only a file actually present counts as done.
        if (new ResourceRequest(type, song.version, song.number, false, true).findLocalFile(true).found) {
            progress.setProgress(100);
            progress.getProgressDrawable().setColorFilter(
                    ResourcesCompat.getColor(owner.context.getResources(), R.color.download_done_tint, null), PorterDuff.Mode.MULTIPLY);
            final View row = (ViewGroup) progress.getParent();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    row.setVisibility(View.GONE);
                }
            }, 5000L);
        }
    }
}
