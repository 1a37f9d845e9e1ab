/*
 * Settings screen with six on/off switches, each bound to a boolean in the "titanium" shared
 * preferences that defaults to true. onCreateView only inflates the layout. Every onResume reads
 * each stored value into its switch and attaches a switch listener class for that key. It also
 * gives the surrounding row a click listener that holds the same switch, so the switches match the
 * stored preferences whenever the screen returns to the foreground.
 */
package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.util.Utils;

import actions.DeleteAdminActionListener;

import listeners.AddToPlaylistRowClickListener;
import listeners.AddToPlaylistSwitchListener;
import listeners.DownloadCancelListener;
import listeners.DownloadDeleteClickListener;
import listeners.ListeningRowClickListener;
import listeners.ShowListeningSwitchListener;
import listeners.ShowImageSwitchListener;
import listeners.ShowMusicSheetSwitchListener;
import listeners.ShowOptionsSwitchListener;
import listeners.ShowDownloadSwitchListener;

public class SettingsMoreFragment extends Fragment {
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Requires the host to be an AppCompatActivity, otherwise the cast throws; with no action
        // bar the title is simply left as it was.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Configuración");
        }

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_settings_more, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        // Preferences are bound here rather than in onCreateView, so values stored while the
        // fragment was paused appear when it resumes; each resume replaces the listeners with new
        // objects.
        super.onResume();

        // getView() is null if the view was never created or has been destroyed, and then no
        // switch is touched.
        if (getView() != null) {
            // Each block below keeps the same order: read the preference, set the switch, then
            // attach listeners; because the checked state is set before the new switch listener is
            // attached, that listener is not called for the restored value.
            final SwitchCompat showDownloadSwitch = getView().findViewById(R.id.settings_more_download_switch);
            final Context downloadContext = Utils.getContext();
            // A null context and a missing key both give true, so a switch starts checked when
            // nothing is stored.
            showDownloadSwitch.setChecked(downloadContext != null ? downloadContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_DOWNLOAD", true) : true);
            showDownloadSwitch.setOnCheckedChangeListener(new ShowDownloadSwitchListener());
            // The row gets its own listener holding this switch, separate from the switch's change
            // listener.
            getView().findViewById(R.id.settings_more_download_row).setOnClickListener(new com.firebase.ui.auth.ui.phone.b_2(showDownloadSwitch, 1));

            final SwitchCompat showMusicSheetSwitch = getView().findViewById(R.id.settings_more_music_sheet_switch);
            final Context musicSheetContext = Utils.getContext();
            showMusicSheetSwitch.setChecked(musicSheetContext != null ?
                    musicSheetContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_MUSIC_SHEET", true) : true);
            showMusicSheetSwitch.setOnCheckedChangeListener(new ShowMusicSheetSwitchListener());
            getView().findViewById(R.id.settings_more_music_sheet_row).setOnClickListener(new DownloadCancelListener(showMusicSheetSwitch, 2));

            final SwitchCompat showImageSwitch = getView().findViewById(R.id.settings_more_image_switch);
            final Context imageContext = Utils.getContext();
            showImageSwitch.setChecked(imageContext != null ?
                    imageContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_IMAGE", true) : true);
            showImageSwitch.setOnCheckedChangeListener(new ShowImageSwitchListener());
            getView().findViewById(R.id.settings_more_image_row).setOnClickListener(new DeleteAdminActionListener(showImageSwitch, 3));

            final SwitchCompat showOptionsSwitch = getView().findViewById(R.id.settings_more_options_switch);
            final Context optionsContext = Utils.getContext();
            showOptionsSwitch.setChecked(optionsContext != null ?
                    optionsContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_OPTIONS", true) : true);
            showOptionsSwitch.setOnCheckedChangeListener(new ShowOptionsSwitchListener());
            getView().findViewById(R.id.settings_more_options_row).setOnClickListener(new DownloadDeleteClickListener(showOptionsSwitch, 1));

            // The last two switches use keys with the PREF-PLAYER prefix instead of PREF-HYMN but
            // are read the same way, defaulting to true.
            final SwitchCompat showListening = getView().findViewById(R.id.settings_more_listening_switch);
            final Context listeningContext = Utils.getContext();
            showListening.setChecked(listeningContext != null ?
                    listeningContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAYER_SHOW_LISTENING", true) : true);
            showListening.setOnCheckedChangeListener(new ShowListeningSwitchListener());
            getView().findViewById(R.id.settings_more_listening_row).setOnClickListener(new ListeningRowClickListener(showListening));

            final SwitchCompat showAddToPlaylist = getView().findViewById(R.id.settings_more_add_to_playlist_switch);
            final Context addToPlaylistContext = Utils.getContext();
            showAddToPlaylist.setChecked(addToPlaylistContext != null ?
                    addToPlaylistContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAYER_SHOW_ADD_TO_PLAYLIST", true) : true);
            showAddToPlaylist.setOnCheckedChangeListener(new AddToPlaylistSwitchListener(1));
            getView().findViewById(R.id.settings_more_add_to_playlist_row).setOnClickListener(new AddToPlaylistRowClickListener(showAddToPlaylist, 1));
        }
    }
}
