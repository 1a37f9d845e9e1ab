package screens;

/**
 * Marks the activity that hosts the app's screens.
 */
public interface ScreenListener {
}
