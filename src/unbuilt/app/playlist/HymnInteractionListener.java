package app.playlist;

/**
 * Marks the activity that hosts the hymn and playlist screens; fragments check for it when
 * attached and then cast the host to MainActivity.
 */
public interface HymnInteractionListener {
}
