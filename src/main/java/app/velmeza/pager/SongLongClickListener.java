/*
 * Handles long presses on rows of two adapters, and the constructor used decides which. For a
 * SongsAdapter row, it shows the adapter listener's menu at the row's current position. For a
 * SongListAdapter2 row, it pops up the song menu anchored on the pressed view. onLongClick returns
 * true in each case, which consumes the press so no click follows it.
 */
package app.velmeza.pager;

import app.common.ItemDelegate;
import app.menus.MenuActionListener;
import app.playlist.PlaylistSheetFragment;
import app.support.AdapterCallback;

import app.playlist2.Song;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import mx.cynetia.himnario.R;

import org.json.JSONObject;

public final class SongLongClickListener implements View.OnLongClickListener {
    /**
     * 0 for SongsAdapter rows and 1 for SongListAdapter2 rows. The switch treats any value but 0
     * like 1.
     */
    public final int type;
    /**
     * A ViewHolder for type 0 and a Song for type 1. The other constructor arguments are not
     * stored.
     */
    public final Object data;
    public final RecyclerView.Adapter owner;

    public SongLongClickListener(SongListAdapter2 adapter, Song song, int i) {
        type = 1;
        owner = adapter;
        data = song;
    }

    public SongLongClickListener(SongsAdapter adapter, JSONObject jsonObject, RecyclerView.ViewHolder holder) {
        type = 0;
        owner = adapter;
        data = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (type) {
            case 0:
                ItemDelegate f = (ItemDelegate) ((SongsAdapter) owner).listener;
                if (f != null) {
                    int position = ((RecyclerView.ViewHolder) data).getAdapterPosition();
                    f.showMenu(view, position);
                }
                break;

            default:
                // The row handler is the adapter's extra slot; source is the queue sheet itself.
                AdapterCallback callback = (AdapterCallback) ((SongListAdapter2) owner).extra;

                // With no callback in the adapter's extra slot, the press is still consumed but
                // shows nothing.
                if (callback != null) {
                    Song song = (Song) data;
                    PopupMenu popupMenu = new PopupMenu(
                            ((PlaylistSheetFragment) callback.target).getContext(),
                            view
                    );
                    // The menu listener is set before inflate and show. It receives the callback,
                    // the pressed view and the song.
                    popupMenu.setOnMenuItemClickListener(new MenuActionListener(callback, view, song, 4));
                    popupMenu.inflate(R.menu.popup_song);
                    popupMenu.show();
                }

        }
        return true;
    }
}
