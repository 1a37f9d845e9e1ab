/*
 * Sends a long press on a playlists row to the adapter's listener, through the same onMoreClick
 * call that PlaylistClickListener makes for a non-zero action.
 */
package app.velmeza.pager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist2.Playlist;
import app.support.AdapterCallback;

/**
 * Long press on a playlists row opens the same menu as the row's menu button.
 */
public final class PlaylistLongClickListener implements View.OnLongClickListener {
    public final SongsAdapter adapter;
    public final Playlist playlist;
    public final RecyclerView.ViewHolder holder;

    public PlaylistLongClickListener(SongsAdapter adapter, Playlist playlist, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.playlist = playlist;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        AdapterCallback callback = (AdapterCallback) adapter.listener;
        if (callback != null) {
            callback.onMoreClick(view, playlist);
        }
        // True consumes the long press even with no listener, so the row's click does not also
        // fire.
        return true;
    }
}
