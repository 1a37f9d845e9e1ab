package app.menus;

import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.catalog.AppConstants;
import app.playlist.PlaylistFragment;
import app.playlist.PlaylistSheetFragment;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.support.AdapterCallback;

import mx.cynetia.himnario.R;

/**
 * Item handler of the song popup menu. Kind 4 is the play-queue row menu: play the song, add it to
 * the favourites, or pick a playlist to add it to. The callback's target is the queue sheet.
 */
public final class MenuActionListener implements PopupMenu.OnMenuItemClickListener {
    public final AdapterCallback callback;
    public final View view;
    public final Song song;
    public final int kind;

    public MenuActionListener(AdapterCallback callback, View view, Song song, int kind) {
        this.callback = callback;
        this.view = view;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        PlaylistSheetFragment fragment = (PlaylistSheetFragment) callback.target;
        int id = item.getItemId();
        if (id == R.id.itemPlay) {
            // The song's index in the playlist, as PlaybackController.applyRequest keeps it.
            PlaylistSheetFragment.playSong(fragment, view, song, song.duration);
        } else if (id == R.id.itemLike) {
            try {
                PlaylistStore.INSTANCE.addSong(fragment.getContext(), AppConstants.unitLong, song.type, song.version, song.number);
                Toast.makeText(fragment.getContext(), "Himno # " + song.number + " agregado a favoritos", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(fragment.getContext(), "No se pudo agregar el himno # " + song.number + " a favoritos", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.itemAddToPlaylist) {
            FragmentManager fm = fragment.getParentFragmentManager();
            // The old dialog is removed at once, so it is gone before a new one with the same tag
            // is shown.
            Fragment oldDialog = fm.findFragmentByTag("dialog");
            if (oldDialog != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(oldDialog);
                ft.commitNowAllowingStateLoss();
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            PlaylistFragment dialog = PlaylistFragment.newInstance("dialog");
            dialog.selectedHymn = song;
            dialog.setCancelable(true);
            dialog.show(ft, "dialog");
        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }
}
