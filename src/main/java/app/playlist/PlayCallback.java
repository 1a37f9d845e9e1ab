package app.playlist;

/**
 * One step of PlaylistFragment2's "download all" batch: when the song at position is on disk,
 * the batch moves on to the next position. The next step is posted on the fragment's handler, so
 * a long playlist does not nest the calls.
 */
public final class PlayCallback implements Runnable {
    public final PlaylistFragment2 owner;
    public final long playlistId;
    public final int position;

    public PlayCallback(PlaylistFragment2 owner, long playlistId, int position) {
        this.owner = owner;
        this.playlistId = playlistId;
        this.position = position;
    }

    public final void onFinished() {
        owner.handler.postDelayed(this, 1L);
    }

    @Override
    public final void run() {
        PlaylistFragment2.loadSongAt(owner, playlistId, position + 1);
    }
}
