/*
 * Passes a task's String results to the UI by posting a ShowProgressTask with the adapter, view
 * and progress bar on the UI thread of the adapter's context. results must really be a String[],
 * or the cast fails.
 */
package app.velmeza.pager;

import app.progress.ShowProgressTask;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import app.callback.ResultCallback;

public final class ProgressResultCallback implements ResultCallback {

	public final HymnPagerAdapter owner;

	public final View view;

	public final ProgressBar progress;

	public ProgressResultCallback(HymnPagerAdapter owner, View view, ProgressBar progress) {

		this.owner = owner;
		this.view = view;
		this.progress = progress;
	}

	@Override
	public final void onResult(Object[] results) {

		((Activity)owner.context).runOnUiThread(new ShowProgressTask(owner, view, progress, (String[])results, 2));
	}
}
