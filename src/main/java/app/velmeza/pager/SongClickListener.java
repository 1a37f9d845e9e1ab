package app.velmeza.pager;

import android.view.View;

import app.playlist.PlaylistFragment2;
import app.playlist.PlaylistSheetFragment;
import app.playlist2.Song;

/**
 * Click handler for a song row. Action 0 plays the song from its row; action 1 is the row's menu
 * button. Rows of SongListAdapter2 (play queue) and of SongListAdapter (playlist songs) use it.
 */
public final class SongClickListener implements View.OnClickListener {
    public final Object owner;
    public final Song song;
    public final int position;
    public final int action;

    public SongClickListener(SongListAdapter2 adapter, Song song, int position, int action) {
        this.owner = adapter;
        this.song = song;
        this.position = position;
        this.action = action;
    }

    public SongClickListener(SongListAdapter adapter, Song song, int position, int action) {
        this.owner = adapter;
        this.song = song;
        this.position = position;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (owner instanceof SongListAdapter2) {
            SongListAdapter2 adapter = (SongListAdapter2) owner;
            switch (action) {
                case 0:
                    PlaylistSheetFragment.playSong((PlaylistSheetFragment) adapter.source, view, song, position);
                    break;

                default:
                    // The menu button opens the same song menu as a long press on the row.
                    new SongLongClickListener(adapter, song, position).onLongClick(view);
                    break;
            }
        } else {
            SongListAdapter adapter = (SongListAdapter) owner;
            switch (action) {
                case 0:
                    PlaylistFragment2.playItem(adapter.fragment, view, song, adapter.playlist.songs.indexOf(song), 0, null);
                    break;

                default:
                    if (adapter.clickListener != null) {
                        adapter.clickListener.showMenu(view, adapter.playlist.songs.indexOf(song));
                    }
                    break;
            }
        }
    }
}
