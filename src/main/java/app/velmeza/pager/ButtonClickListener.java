/*
 * Handles two button clicks on pager rows, and both find the song in the adapter's items through
 * the view's Integer tag. Kind 0 toggles a two-value quality button and reloads the photo. Any
 * other kind forwards the song to the main activity as a SongHolder event, as ActionClickListener
 * kind 1 does.
 */
package app.velmeza.pager;

import app.playlist2.Song;
import app.playlist2.SongHolder;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

import mx.cynetia.himnario.activity.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {

	public final int kind;

	public final HymnPagerAdapter owner;

	public ButtonClickListener(HymnPagerAdapter owner, int kind) {

		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		switch(kind) {

			case 0:

				HymnPagerAdapter adapter = owner;
				adapter.getClass();
				MaterialButton button = (MaterialButton)view;
				// The text must be two space-separated words with an integer second, e.g. "label
				// 1"; the number shown is the quality applied on this click.
				String qualityText = String.valueOf(button.getText());
				String[] qualityParts = qualityText.split(" ");
				int quality = Integer.valueOf(qualityParts[1]);
				int tag = (Integer)view.getTag();
				Song song = (Song)adapter.items.get(tag);
				song.rank = quality;
				// The three getParent steps reach the row container, so this depends on how deeply
				// the layout is nested.
				adapter.loadPhoto((ViewGroup)view.getParent().getParent().getParent(), song);
				// Flips the label to the other choice: 2 becomes 1 and anything else becomes 2, so
				// "label 1" now reads "label 2".
				quality = quality == 2 ? 1 : 2;
				qualityParts[1] = String.valueOf(quality);
				button.setText(qualityParts[0] + " " + qualityParts[1]);

				return;

			default:

				HymnPagerAdapter adapter2 = owner;
				adapter2.getClass();
				int position = (Integer)view.getTag();
				Song song2 = (Song)adapter2.items.get(position);
				SongHolder songHolder = new SongHolder();
				songHolder.position = 100;
				songHolder.view = view;
				songHolder.song = song2;
				songHolder.label = HymnPagerAdapter.mediaType;
				((MainActivity)adapter2.host).handleEvent(songHolder);
		}
	}
}
