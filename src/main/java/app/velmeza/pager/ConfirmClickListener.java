/*
 * Runs when the download-choice dialog is confirmed and starts one loadImage call for each
 * selected media type, each with its own progress bar found in container. choices holds the
 * checked item indices as Integers, in the form MultiChoiceListener collects.
 */
package app.velmeza.pager;

import app.playlist2.Song;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mx.cynetia.himnario.R;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final HymnPagerAdapter owner;

	public final ArrayList choices;

	public final View view;

	public final Song song;

	public final ViewGroup container;

	public ConfirmClickListener(HymnPagerAdapter owner, ArrayList choices, View view, Song song, ViewGroup container) {

		this.owner = owner;
		this.choices = choices;
		this.view = view;
		this.song = song;
		this.container = container;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		owner.getClass();

		// -1 is DialogInterface.BUTTON_POSITIVE, so the negative and neutral buttons start
		// nothing.
		if (-1 == which) {

			// Indices 0 to 3 map in order to cantado, pistas, image and music-sheet. Because
			// contains is used, a duplicated index still starts one load, and an empty list starts
			// none.
			if (choices.contains(0)) {

				owner.loadImage(view, "cantado", song, (ProgressBar)container.findViewById(R.id.progress_cantado));
			}

			if (choices.contains(1)) {

				owner.loadImage(view, "pistas", song, (ProgressBar)container.findViewById(R.id.progress_pistas));
			}

			if (choices.contains(2)) {

				owner.loadImage(view, "image", song, (ProgressBar)container.findViewById(R.id.progress_image));
			}

			if (choices.contains(3)) {

				owner.loadImage(view, "music-sheet", song, (ProgressBar)container.findViewById(R.id.progress_music_sheet));
			}
		}
	}
}
