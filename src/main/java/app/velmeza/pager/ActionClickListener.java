/*
 * Each case casts owner and payload to the types its kind needs, so a wrong pairing fails with
 * ClassCastException only when the view is clicked. Sharing and mode changes go through the static
 * MainActivity.instance, which must already be set. Kinds other than 0, 1 and 2 do nothing.
 */
package app.velmeza.pager;

import app.playlist.SettingsFragment;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.util.AppUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.util.MessageUtil;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind decides the types of owner and payload: 0 shares, 1 raises an event, 2 sets the UI mode.
 */
public final class ActionClickListener implements View.OnClickListener {

	public final int kind;

	public final Object owner;

	public final Object payload;

	public ActionClickListener(int kind, Object owner, Object payload) {

		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void onClick(View v) {

		switch(kind) {

			case 0:

				HymnPagerAdapter pagerAdapter = (HymnPagerAdapter)owner;
				// payload is the adapter position as an Integer and must lie within items.
				Song song = (Song)pagerAdapter.items.get((Integer)payload);
				String version = song.version;

				Intent shareIntent = AppUtils.INSTANCE.buildShareHymnIntent(pagerAdapter.context, version, song.number);

				try {

					// If no activity can take the share intent, the catch shows an error dialog
					// instead of crashing.
					MainActivity.instance.startActivity(Intent.createChooser(shareIntent, "Compartir"));
				}
				catch(ActivityNotFoundException e) {

					MessageUtil.message(MainActivity.instance, "Error", "No fue posible compartir el himno.");
				}

				return;

			case 1:

				HymnPagerAdapter pagerAdapter2 = (HymnPagerAdapter)owner;
				SongHolder songHolder = new SongHolder();
				// This is the same fixed position 100 that ButtonClickListener sends.
				songHolder.position = 100;
				songHolder.view = v;
				songHolder.song = (Song)payload;
				songHolder.label = HymnPagerAdapter.mediaType;
				((MainActivity)pagerAdapter2.host).handleEvent(songHolder);

				return;

			case 2:

				((SettingsFragment)owner).getClass();

				// The view's tag holds the mode as text, e.g. "3"; a tag that is not an integer
				// throws NumberFormatException.
				int uiMode = Integer.valueOf(v.getTag().toString());

				Context context = AppUtils.getActiveContext();

				// Without an active context the choice is not saved, but it is still applied for
				// this session.
				if (context != null) {

					SharedPreferences preferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = preferences.edit();
					prefsEditor.putInt("PREF-UIMODE", uiMode);
					prefsEditor.apply();
				}

				// 1 and 2 are MODE_NIGHT_NO and MODE_NIGHT_YES; modes 3 to 5 are passed as 1, so 4
				// becomes 1.
				AppCompatDelegate.setDefaultNightMode(uiMode > 2 ? 1 : uiMode);

				// Mode 2 and values above 5 match no branch and keep the current theme.
				if (uiMode <= 1) {

					MainActivity.instance.setTheme(R.style.AppTheme_Mode1);
				}
				else if (uiMode == 3) {

					MainActivity.instance.setTheme(R.style.AppTheme_Mode3);
				}
				else if (uiMode == 4) {

					MainActivity.instance.setTheme(R.style.AppTheme_Mode4);
				}
				else if (uiMode == 5) {

					MainActivity.instance.setTheme(R.style.AppTheme_Mode5);
				}

				((Dialog)payload).dismiss();
				// setTheme only affects views inflated later, so recreating rebuilds the activity
				// in the new mode.
				MainActivity.instance.recreate();

				return;

		}
	}
}
