/*
 * Flips a switch's checked state on each click, letting a whole settings row act as the switch's
 * tap target.
 */
package app.playlist;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ToggleClickListener implements View.OnClickListener {
	public final int mode;
	public final SwitchCompat toggle;

	public ToggleClickListener(SwitchCompat toggle, int mode) {
		this.mode = mode;
		this.toggle = toggle;
	}

	@Override
	public final void onClick(View view) {
		// Both branches do the same thing, so mode does not change behavior.
		switch (mode) {
			case 0:
				this.toggle.setChecked(!this.toggle.isChecked());
				return;

			default:
				this.toggle.setChecked(!this.toggle.isChecked());
				return;
		}
	}
}
