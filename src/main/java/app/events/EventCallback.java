package app.events;

/**
 * Callback a screen hands to its list adapter; target is the screen and kind tells which one it is
 * (10: PlaylistFragment, set as the playlists adapter's category).
 */
public final class EventCallback {
    public final Object target;
    public final int kind;

    public EventCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
