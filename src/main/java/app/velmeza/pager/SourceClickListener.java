/*
 * Opens the detail view for the clicked source, cantado for mode 0 and pistas for any other mode.
 * It then runs callback directly on the calling thread, after openDetail has returned.
 */
package app.velmeza.pager;

import app.progress.ShowProgressTask;

import android.view.View;

public final class SourceClickListener implements View.OnClickListener {

	public final int mode;

	public final HymnPagerAdapter owner;

	public final ShowProgressTask callback;

	public SourceClickListener(HymnPagerAdapter owner, ShowProgressTask callback, int mode) {

		this.mode = mode;
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {

		switch(mode) {

			case 0:

				owner.openDetail(v, "cantado");
				callback.run();
				return;

			default:

				owner.openDetail(v, "pistas");
				callback.run();
		}
	}
}
