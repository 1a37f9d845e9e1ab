package screens;

/**
 * Marks an activity that can host the app's screens; fragments check for it when attached.
 */
public interface ScreenListener {
}
