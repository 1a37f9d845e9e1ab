package app.playlist;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist2.Song;

/**
 * One Runnable for four jobs, chosen by kind: 0 starts a download, 1 updates the current screen, 2
 * sets a property, and any other value logs a screen view. Each constructor fixes kind and what
 * arg1 to arg3 and timestamp mean. Kinds 1 to 3 (Firebase Analytics screen tracking, never built
 * by the app) are in src/unbuilt/app/playlist/PlaylistTask.java.
 */
public final class PlaylistTask implements Runnable {
    @Override
    public void run() {
        switch (kind) {
            // Here timestamp holds the item id, not a time.
            case 0 -> {
                Long playlistId = PlaylistFragment2.playlistId;
                ((PlaylistFragment2) target).startDownload((RecyclerView) arg1, timestamp, ((Song) arg2), (PlayCallback) arg3);
            }
        }
    }

    public final int kind;

    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final long timestamp;

    /**
     * The item id is kept in the timestamp field.
     */
    public PlaylistTask(PlaylistFragment2 owner, RecyclerView recyclerView, long itemId, Song song, PlayCallback holder) {
        kind = 0;
        target = owner;
        arg1 = recyclerView;
        timestamp = itemId;
        arg2 = song;
        arg3 = holder;
    }
}
