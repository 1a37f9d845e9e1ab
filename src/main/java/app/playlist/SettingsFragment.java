/*
 * Shows the settings screen. onCreateView inflates the layout and sets the title, and onResume
 * calls refreshUi, which fills in current values and attaches listeners to each row. Switch states
 * are read from the private "titanium" shared preferences. Tapping a row flips its switch through
 * ToggleClickListener, and that fires the switch's PreferenceCheckListener, so row taps and direct
 * toggles take the same path. An activity result with request code 123 and RESULT_OK opens the
 * library.
 */
package app.playlist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.bumptech.glide.d_2;
import com.firebase.ui.auth.IdpResponse;

import java.util.HashMap;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import compat.BaseActivity;

public class SettingsFragment extends Fragment {
	/**
	 * Each call sets fresh listeners that replace the earlier ones, so calling it again only
	 * refreshes the shown values.
	 */
	public final void refreshUi() {
		// getView is null before onCreateView and after the view is destroyed, so returning early
		// avoids null dereferences.
		if (this.getView() == null) return;
		// theme names by stored theme value
		((TextView) this.getView().findViewById(R.id.settings_theme_value)).setText(
				new HashMap<Integer, String>() {
					{
						// A stored value missing from this map makes get return null, and the
						// label then shows no theme name.
						put(-1, "Auto");
						put(1, "Turquesa");
						put(2, "Oscuro");
						put(3, "Azul");
						put(4, "Violeta");
						put(5, "Rosa");
					}
				}.get(d_2.getUiMode(AppUtils.getActiveContext())));
		this.getView().findViewById(R.id.settings_theme_row).setOnClickListener(new OptionsClickListener(this, 0));
		((TextView) this.getView().findViewById(R.id.settings_text_size_value)).setText(d_2.getTextSize(AppUtils.getActiveContext()) + "");
		this.getView().findViewById(R.id.settings_text_size_row).setOnClickListener(new OptionsClickListener(this, 2));
		this.getView().findViewById(R.id.settings_downloads_row).setOnClickListener(new SettingsClickListener(7));
		this.getView().findViewById(R.id.settings_library_row).setOnClickListener(new OptionsClickListener(this, 3));
		AppUtils.getActiveContext();
		((TextView) this.getView().findViewById(R.id.settings_library_label)).setText("Sincronizar y respaldar playlists");
		this.getView().findViewById(R.id.settings_subscription_row).setOnClickListener(new SettingsClickListener(8));
		final SwitchCompat playContinuousSwitch = (SwitchCompat) this.getView().findViewById(R.id.switch_play_continuous);
		// Defaults to true when the key was never written, so the switch starts on until the user
		// changes it.
		playContinuousSwitch.setChecked(AppUtils.getActiveContext().getSharedPreferences("titanium", Context.MODE_PRIVATE)
				.getBoolean("PREF-PLAY-CONT", true));
		// The listener is attached after setChecked so that loading the stored state does not fire
		// it.
		playContinuousSwitch.setOnCheckedChangeListener(new PreferenceCheckListener(1));
		// Tapping anywhere on the row flips the switch, which in turn fires the check listener set
		// above.
		this.getView().findViewById(R.id.settings_play_continuous_row).setOnClickListener(new ToggleClickListener(playContinuousSwitch, 1));
		// The pause-on-call row stays visible only while phone-state permission is missing. Its
		// switch is forced off, and taps go to SettingsClickListener modes 2 and 3. Once
		// permission is granted, the row is hidden.
		if (ContextCompat.checkSelfPermission(MainActivity.instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			((SwitchCompat) this.getView().findViewById(R.id.switch_pause_call)).setChecked(false);
			this.getView().findViewById(R.id.settings_pause_call_row).setOnClickListener(new SettingsClickListener(2));
			this.getView().findViewById(R.id.switch_pause_call).setOnClickListener(new SettingsClickListener(3));
		} else {
			this.getView().findViewById(R.id.settings_pause_call_row).setVisibility(View.GONE);
		}
		final SwitchCompat followPlaylistSwitch = ((SwitchCompat) this.getView().findViewById(R.id.switch_follow_playlist));
		final Context context = AppUtils.getActiveContext();
		// A null context shows the switch off; otherwise the stored value is shown, defaulting to
		// true.
		followPlaylistSwitch.setChecked(context == null ? false
				: context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-FOLLOW-PLAYLIST", true));
		followPlaylistSwitch.setOnCheckedChangeListener(new PreferenceCheckListener(0));
		this.getView().findViewById(R.id.settings_follow_playlist_row).setOnClickListener(new ToggleClickListener(followPlaylistSwitch, 0));
		this.getView().findViewById(R.id.settings_rate_row).setOnClickListener(new SettingsClickListener(6));
		this.getView().findViewById(R.id.settings_about_row).setOnClickListener(new OptionsClickListener(this, 1));
	}

	@Override
	public final void onActivityResult(int i, int i2, Intent intent) {
		super.onActivityResult(i, i2, intent);
		// Only request code 123 is handled here; any other result reaches only the superclass
		// call.
		if (i == 123) {
			IdpResponse.fromResultIntent(intent);
			// The library opens only on RESULT_OK, so cancelled or failed results leave this
			// screen unchanged.
			if (i2 == Activity.RESULT_OK) MainActivity.instance.showLibrary();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException.
		ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (supportActionBar != null) supportActionBar.setTitle("Configuración");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Refreshing on every resume picks up values that changed while the fragment was not in
		// the foreground.
		this.refreshUi();
	}
}
