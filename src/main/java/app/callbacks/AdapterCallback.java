package app.callbacks;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.playlist.PlaylistFragment2;
import app.playlist.PopupActionListener;

import mx.cynetia.himnario.R;

/**
 * Callback a screen hands to its list adapter; target is the screen and kind tells which one it
 * is (11: the songs of a playlist, PlaylistFragment2, whose rows call showMenu).
 */
public final class AdapterCallback {
    public final Object target;
    public final int kind;

    public AdapterCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Row menu of a playlist song: show the hymn, play it sung or as a backing track, or remove it
     * from the playlist. position is the row, which is also the song's index in the stored list.
     */
    public void showMenu(View view, int position) {
        PlaylistFragment2 fragment = (PlaylistFragment2) target;
        PopupMenu popupMenu = new PopupMenu(fragment.getContext(), view);
        popupMenu.setOnMenuItemClickListener(new PopupActionListener(this, null, view, position, 1));
        popupMenu.inflate(R.menu.menu_playlist_song);
        popupMenu.show();
    }
}
