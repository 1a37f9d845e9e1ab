package app.support;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.playlist.PlaylistFragment;
import app.playlist.PlaylistFragment2;
import app.playlist.PopupActionListener;
import app.playlist2.Playlist;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Callback a screen hands to its list adapter; target is the screen and kind tells which one it
 * is: 12 the play-queue sheet (PlaylistSheetFragment), 13 the playlists list (PlaylistFragment),
 * whose rows call onItemClick and onMoreClick.
 */
public final class AdapterCallback {
    public final Object target;
    public final int kind;

    public AdapterCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * In the "dialog" picker a tap adds the selected hymn to the playlist and closes the picker
     * (it closes even when nothing was saved). Full screen, it opens the playlist's songs.
     */
    public void onItemClick(Playlist playlist, int position) {
        PlaylistFragment fragment = (PlaylistFragment) target;
        if ("dialog".equals(fragment.mode)) {
            PlaylistFragment.addHymnToPlaylist(fragment, playlist.playlistId, playlist.name);
            fragment.dismiss();
        } else {
            PlaylistFragment2.playlistId = playlist.playlistId;
            PlaylistFragment2.playlistName = playlist.name;
            MainActivity.instance.replaceFragment(new PlaylistFragment2());
        }
    }

    /**
     * Row menu of a playlist: rename or delete.
     */
    public void onMoreClick(View view, Playlist playlist) {
        PlaylistFragment fragment = (PlaylistFragment) target;
        PopupMenu popupMenu = new PopupMenu(fragment.getContext(), view);
        popupMenu.setOnMenuItemClickListener(new PopupActionListener(this, playlist, view, 0, 0));
        popupMenu.inflate(R.menu.menu_playlist);
        popupMenu.show();
    }
}
