package app.velmeza.pager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist2.Playlist;
import app.support.AdapterCallback;

/**
 * Click handler for a playlists row. Action 0 opens the playlist (the row), any other value is the
 * row's menu button. Both go to the adapter's listener, which may be null.
 */
public final class PlaylistClickListener implements View.OnClickListener {
    public final SongsAdapter adapter;
    public final Playlist playlist;
    public final RecyclerView.ViewHolder holder;
    public final int action;

    public PlaylistClickListener(SongsAdapter adapter, Playlist playlist, RecyclerView.ViewHolder holder, int action) {
        this.adapter = adapter;
        this.playlist = playlist;
        this.holder = holder;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AdapterCallback callback = (AdapterCallback) adapter.listener;
        if (callback == null) return;
        switch (action) {
            case 0:
                // The position is read at click time, so it follows rows that moved after binding.
                callback.onItemClick(playlist, holder.getAdapterPosition());
                break;

            default:
                callback.onMoreClick(view, playlist);
                break;
        }
    }
}
