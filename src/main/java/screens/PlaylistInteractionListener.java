package screens;

/**
 * Implemented by the activity that hosts the playlist screens (PlaylistFragment,
 * PlaylistFragment2); they refuse to attach to any other context.
 */
public interface PlaylistInteractionListener {
}
