/*
 * Keeps selected in step with a multi-choice dialog, adding an index when it is checked and
 * removing it when it is unchecked.
 */
package app.velmeza.pager;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	public final ArrayList selected;

	public MultiChoiceListener(ArrayList selected) {

		this.selected = selected;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {

		if (isChecked) {

			this.selected.add(which);
		}
		else if (this.selected.contains(which)) {

			// The Integer cast makes this remove by value; remove(2) with an int would drop
			// whatever sits at list position 2.
			this.selected.remove((Integer)which);
		}
	}
}
