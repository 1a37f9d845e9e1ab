/*
 * Builds the settings screen: onCreateView sets the action bar title and inflates the layout, and
 * every onResume reruns initialize. initialize fills labels and switches from the "titanium"
 * shared preferences and attaches a listener to each row. Several rows pair a switch with a button
 * whose listener receives that switch. onActivityResult handles request code 123 and, on success,
 * asks MainActivity to show its sign-in fragment.
 */
package mx.cynetia.himnario.fragment;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.IdpResponse;

import java.util.HashMap;

import com.bumptech.glide.d_2;
import kotlin.ExceptionsKt;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.util.Utils;

import listeners.AboutClickListener;
import listeners.BasicModeCheckedListener;
import listeners.ContinuousPlayCheckedListener;
import listeners.DownloadCancelListener;
import listeners.DownloadCantadoClickListener;
import listeners.DownloadPermissionClickListener;
import listeners.DownloadSwitchClickListener;
import listeners.FeedbackClickListener;
import listeners.FollowPlaylistCheckedListener;
import listeners.FollowPlaylistClickListener;
import listeners.PatchPostClickListener;
import listeners.PlayerControlClickListener;
import listeners.PlayerModeCheckedListener;
import listeners.SettingsClickListener;
import listeners.SyncClickListener;
import listeners.TextSizeClickListener;

public class SettingsFragment extends Fragment {

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to AppCompatActivity, and the title is skipped when it has no support
        // action bar.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("Configuración");
        }

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume refreshes the values after the user returns from another screen.
        initialize();
    }

        private void initialize() {
        // Before the view exists, or after it is destroyed, nothing is set up.
        if (null == getView()) {
            return;
        }

            final TextView tvCurrentTheme = getView().findViewById(R.id.current_theme);
            // PREF-UIMODE defaults to -1, and -1 is also used when there is no context. For
            // example, a stored 3 shows "Azul", and an id missing from the map sets null text.
            final int currentTheme = null == Utils.getContext() ? -1 : Utils.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getInt("PREF-UIMODE", -1);
            HashMap<Integer, String> temas = new HashMap<>();
            temas.put(-1, "Default");
            temas.put(1, "Verde");
            temas.put(2, "Negro");
            temas.put(3, "Azul");
            temas.put(4, "Violeta");
            temas.put(5, "Rosa");
            tvCurrentTheme.setText(temas.get(currentTheme));

            getView().findViewById(R.id.btnAppTheme).setOnClickListener(new DownloadCancelListener(this, 1));

            final TextView tvCurrentTextSize = getView().findViewById(R.id.current_text_size);
            // The text size value is turned into a string by concatenation.
            tvCurrentTextSize.setText("" + d_2.getTextSize(Utils.getContext()));
            getView().findViewById(R.id.btnTextSize).setOnClickListener(new TextSizeClickListener(this));

            final SwitchCompat switchBasicMode = getView().findViewById(R.id.switchBasicMode);
            switchBasicMode.setChecked(ExceptionsKt.isBasicMode(Utils.getContext()));
            switchBasicMode.setOnCheckedChangeListener(new BasicModeCheckedListener(this));
            getView().findViewById(R.id.btnBasicMode).setOnClickListener(new SettingsClickListener(switchBasicMode, 0));

            // Sección de Acerca de
            getView().findViewById(R.id.btnAbout).setOnClickListener(new AboutClickListener());

            // Sección de guardados
            getView().findViewById(R.id.btnSaved).setOnClickListener(new com.firebase.ui.auth.ui.phone.a(this, 1));
            final TextView txtSave = getView().findViewById(R.id.txtSave);
            // The sync label names favorites in basic mode and playlists otherwise.
            txtSave.setText(ExceptionsKt.isBasicMode(Utils.getContext()) ? "Sincronizar y respaldar favoritos" : "Sincronizar y respaldar playlists");

            getView().findViewById(R.id.btnFeedback).setOnClickListener(new FeedbackClickListener());

            // Sección para control Player
            final SwitchCompat playerControlSwitch = getView().findViewById(R.id.switchPlayerControl);
            // The switch shows the inverse of PREF-PLAYER-MODE, so the default true leaves it
            // unchecked.
            playerControlSwitch.setChecked(!Utils.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAYER-MODE", true));
            playerControlSwitch.setOnCheckedChangeListener(new PlayerModeCheckedListener(0));
            getView().findViewById(R.id.btnPlayerControl).setOnClickListener(new PlayerControlClickListener(playerControlSwitch, 0));

            // Sección para play continuo
            final SwitchCompat continuousPlaySwitch = getView().findViewById(R.id.switchContinuousPlay);
            // Continuous play is on by default when the preference is unset.
            continuousPlaySwitch.setChecked(Utils.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAY-CONT", true));
            continuousPlaySwitch.setOnCheckedChangeListener(new ContinuousPlayCheckedListener());
            getView().findViewById(R.id.btnContinuousPlay).setOnClickListener(new DownloadCantadoClickListener(continuousPlaySwitch, 1));

            // Sección de descarga

            if (ContextCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ((SwitchCompat) getView().findViewById(R.id.switchDownload)).setChecked(false);
                // Without the READ_PHONE_STATE permission, the download switch is forced off and
                // both the button and the switch get click listeners. With the permission granted,
                // the download row is hidden.
                getView().findViewById(R.id.btnDownload).setOnClickListener(new DownloadPermissionClickListener(0));
                getView().findViewById(R.id.switchDownload).setOnClickListener(new DownloadSwitchClickListener());
            } else {
                final View txtDownload = getView().findViewById(R.id.btnDownload);
                txtDownload.setVisibility(View.GONE);
            }

            // Sección de seguir playlists
            final SwitchCompat switchPlaylistManage = getView().findViewById(R.id.switchPlaylistManage);
            // Following playlists defaults to on, and falls back to off when there is no context.
            switchPlaylistManage.setChecked(Utils.getContext() == null ? false : Utils.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-FOLLOW-PLAYLIST", true));
            switchPlaylistManage.setOnCheckedChangeListener(new FollowPlaylistCheckedListener());
            getView().findViewById(R.id.btnPlaylistManage).setOnClickListener(new FollowPlaylistClickListener(switchPlaylistManage));

            getView().findViewById(R.id.btnReportError).setOnClickListener(new SyncClickListener(1));

            getView().findViewById(R.id.btnParchePost).setOnClickListener(new PatchPostClickListener());
            getView().findViewById(R.id.btnRefresh).setOnClickListener(new SettingsClickListener(this, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled, and only RESULT_OK leads to the sign-in fragment.
        if (requestCode == 123) {
            IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                MainActivity.activity.showSignInFragment();
            }
        }
    }
}
