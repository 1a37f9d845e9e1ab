/*
 * Toggles a details area and a footer together, alongside a panel and a floating button whose icon
 * tracks the state. The constructor chosen by argument order fixes the mode: (panel, details, fab,
 * footer) gives 0 and (panel, fab, details, footer) gives 1.
 */
package app.velmeza.pager;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mx.cynetia.himnario.R;

public final class PanelToggleListener implements View.OnClickListener {

	public final int mode;

	public final View details;

	public final FloatingActionButton fab;

	public final View footer;

	public final View panel;

	public PanelToggleListener(View panel, View details, FloatingActionButton fab, View footer) {

		mode = 0;
		this.panel = panel;
		this.details = details;
		this.fab = fab;
		this.footer = footer;
	}

	public PanelToggleListener(View panel, FloatingActionButton fab, View details, View footer) {

		mode = 1;
		this.panel = panel;
		this.fab = fab;
		this.details = details;
		this.footer = footer;
	}

	@Override
	public final void onClick(View v) {

		switch(mode) {

			case 0:

				// Mode 0 always hides the panel and lets the fab icon follow details: close while
				// details are shown, play while they are hidden.
				if (panel.getVisibility() == View.VISIBLE) panel.setVisibility(View.GONE);

				if (details.getVisibility() == View.VISIBLE) {

					details.setVisibility(View.GONE);
					fab.setImageResource(R.drawable.ic_play);
					footer.setVisibility(View.GONE);
				}
				else {

					details.setVisibility(View.VISIBLE);
					fab.setImageResource(R.drawable.ic_close);
					footer.setVisibility(View.VISIBLE);
				}

				return;

			default:

				// Mode 1 sets the play icon only when it hides the panel, and it toggles details
				// and footer without touching the icon.
				if (panel.getVisibility() == View.VISIBLE) {

					panel.setVisibility(View.GONE);
					fab.setImageResource(R.drawable.ic_play);
				}

				if (details.getVisibility() == View.VISIBLE) {

					details.setVisibility(View.GONE);
					footer.setVisibility(View.GONE);
				}
				else {

					details.setVisibility(View.VISIBLE);
					footer.setVisibility(View.VISIBLE);
				}
		}
	}
}
