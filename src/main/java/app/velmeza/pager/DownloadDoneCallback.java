/*
 * Brings a finished download back to the UI. Whatever thread calls onDone, it posts a DownloadTask
 * with the stored song, view, type and progress bar to the UI thread of the adapter's context,
 * which must be an Activity.
 */
package app.velmeza.pager;

import app.playlist2.Song;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import app.callback.DoneCallback;

public final class DownloadDoneCallback implements DoneCallback {

	public final HymnPagerAdapter owner;

	public final Song song;

	public final View view;

	public final String type;

	public final ProgressBar progress;

	public DownloadDoneCallback(HymnPagerAdapter owner, Song song, View view, String type, ProgressBar progress) {

		this.owner = owner;
		this.song = song;
		this.view = view;
		this.type = type;
		this.progress = progress;
	}

	@Override
	public final void onDone() {

		HymnPagerAdapter ownerObj = owner;

		((Activity)ownerObj.context).runOnUiThread(new DownloadTask(ownerObj, song, view, type, progress));
	}
}
