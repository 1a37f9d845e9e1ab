/*
 * Hides progress or download indicators inside a list row's view group, choosing which by the mode
 * given at construction; as a Runnable it can be posted to run later.
 */
package app.playlist;

import android.view.View;
import android.view.ViewGroup;

import mx.cynetia.himnario.R;

public final class HideViewsRunnable implements Runnable {
	public final int mode;
	public final ViewGroup group;

	public HideViewsRunnable(ViewGroup group, int mode) {
		this.mode = mode;
		this.group = group;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				this.group.findViewById(R.id.progress_row).setVisibility(View.GONE);
				return;

			case 1:
				this.group.findViewById(R.id.icon_downloaded).setVisibility(View.GONE);
				return;

			// Any mode other than 0 or 1 hides both views; mode 2, for example, hides both.
			default:
				this.group.findViewById(R.id.progress_row).setVisibility(View.GONE);
				this.group.findViewById(R.id.icon_downloaded).setVisibility(View.GONE);
				return;
		}
	}
}
