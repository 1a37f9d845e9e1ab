package app.player;

/**
 * Holds a controller reference only.
 */
public final class PlayerHolder {
    public final PlaybackController player;

    public PlayerHolder(PlaybackController controller) {
        this.player = controller;
    }
}
