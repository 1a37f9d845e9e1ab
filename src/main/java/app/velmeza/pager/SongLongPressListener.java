package app.velmeza.pager;

import android.view.View;

import app.playlist2.Song;

/**
 * Long press on a playlist-song row opens the same menu as the row's menu button.
 */
public final class SongLongPressListener implements View.OnLongClickListener {
    public final SongListAdapter adapter;
    public final Song song;
    public final int position;

    public SongLongPressListener(SongListAdapter adapter, Song song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (adapter.clickListener != null) {
            adapter.clickListener.showMenu(view, adapter.playlist.songs.indexOf(song));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
