/*
 * Refreshes the playing-song highlight of a PlaylistFragment when run; kind 0 and every other kind
 * take the same path, calling updatePlayingHighlight.
 */
package app.playlist;

public final class RefreshRunnable implements Runnable {
    public final PlaylistFragment fragment;

    public RefreshRunnable(PlaylistFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.updatePlayingHighlight();
                break;
            default:
                fragment.updatePlayingHighlight();
                break;
        }
    }
}
