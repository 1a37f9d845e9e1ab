package app.playlist;

import android.Manifest;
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

import mx.cynetia.himnario.activity.MainActivity;

import compat.BaseActivity;

public class SettingsFragment extends Fragment {
	public final void refreshUi() {
		// Returns early when no view exists, since every step below looks up child views.
		if (this.getView() == null) return;
		// theme names by stored theme value
		((TextView) this.getView().findViewById(2131231466)).setText(
				new HashMap<Integer, String>() {
					{
						// A stored value missing from this map yields null, which leaves the label
						// blank.
						put(-1, "Auto");
						put(1, "Turquesa");
						put(2, "Oscuro");
						put(3, "Azul");
						put(4, "Violeta");
						put(5, "Rosa");
					}
				}.get(d_2.q(AppUtils.getActiveContext())));
		this.getView().findViewById(2131231464).setOnClickListener(new OptionsClickListener(this, 0));
		((TextView) this.getView().findViewById(2131231453)).setText(d_2.n(AppUtils.getActiveContext()) + "");
		this.getView().findViewById(2131231452).setOnClickListener(new OptionsClickListener(this, 2));
		this.getView().findViewById(2131231450).setOnClickListener(new SettingsClickListener(7));
		this.getView().findViewById(2131231447).setOnClickListener(new OptionsClickListener(this, 3));
		AppUtils.getActiveContext();
		((TextView) this.getView().findViewById(2131231448)).setText("Sincronizar y respaldar playlists");
		this.getView().findViewById(2131231458).setOnClickListener(new SettingsClickListener(8));
		final SwitchCompat playContinuousSwitch = (SwitchCompat) this.getView().findViewById(2131230960);
		// The state is loaded before the listener is attached, so the first load does not fire
		// PreferenceCheckListener. An absent preference counts as true.
		playContinuousSwitch.setChecked(AppUtils.getActiveContext().getSharedPreferences("titanium", 0)
				.getBoolean("PREF-PLAY-CONT", true));
		playContinuousSwitch.setOnCheckedChangeListener(new PreferenceCheckListener(1));
		this.getView().findViewById(2131231456).setOnClickListener(new ToggleClickListener(playContinuousSwitch, 1));
		// Without phone-state permission the switch is forced off and its clicks are rerouted.
		// Once the permission is granted, that row is hidden.
		if (ContextCompat.checkSelfPermission(MainActivity.instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			((SwitchCompat) this.getView().findViewById(2131230959)).setChecked(false);
			this.getView().findViewById(2131231455).setOnClickListener(new SettingsClickListener(2));
			this.getView().findViewById(2131230959).setOnClickListener(new SettingsClickListener(3));
		} else {
			this.getView().findViewById(2131231455).setVisibility(View.GONE);
		}
		final SwitchCompat followPlaylistSwitch = ((SwitchCompat) this.getView().findViewById(2131230958));
		final Context context = AppUtils.getActiveContext();
		// A null context shows the switch off instead of reading preferences.
		followPlaylistSwitch.setChecked(context == null ? false
				: context.getSharedPreferences("titanium", 0).getBoolean("PREF-FOLLOW-PLAYLIST", true));
		followPlaylistSwitch.setOnCheckedChangeListener(new PreferenceCheckListener(0));
		this.getView().findViewById(2131231451).setOnClickListener(new ToggleClickListener(followPlaylistSwitch, 0));
		this.getView().findViewById(2131231457).setOnClickListener(new SettingsClickListener(6));
		this.getView().findViewById(2131231446).setOnClickListener(new OptionsClickListener(this, 1));
	}

	@Override
	public final void onActivityResult(int i, int i2, Intent intent) {
		super.onActivityResult(i, i2, intent);
		// Only request 123 with result -1 (RESULT_OK) opens the library.
		if (i == 123) {
			IdpResponse.fromResultIntent(intent);
			if (i2 == -1) MainActivity.instance.showLibrary();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// The host activity must be a BaseActivity, or this cast throws.
		ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (supportActionBar != null) supportActionBar.setTitle("Configuración");
		// attachToRoot is false because the fragment adds the returned view itself.
		return layoutInflater.inflate(2131427405, viewGroup, false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Refreshing on every resume picks up values changed while this screen was hidden.
		this.refreshUi();
	}
}
