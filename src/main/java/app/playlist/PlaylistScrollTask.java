/*
 * Defers a playTrack call: when run, it calls playTrack on the PlaylistFragment2 it holds with the
 * position, item id and recycler view given to the constructor.
 */
package app.playlist;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaylistScrollTask implements Runnable {
    @Override
    public void run() {
        Long playlistId = PlaylistFragment2.playlistId;
        PlaylistFragment2 owner = this.owner;
        // The argument order differs from the constructor's: position comes first, then itemId.
        owner.playTrack(position, itemId, recyclerView);
    }

    public final PlaylistFragment2 owner;
    public final int position;
    public final RecyclerView recyclerView;
    public final long itemId;

    public PlaylistScrollTask(PlaylistFragment2 owner, RecyclerView recyclerView, long itemId, int position) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.itemId = itemId;
        this.position = position;
    }
}
