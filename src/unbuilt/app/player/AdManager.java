package app.player;

/**
 * Banner ad state shared by the ad listeners; MainActivity resets it on every resume.
 */
public final class AdManager {
    public static boolean isLoading;
    public static boolean isShowing;
    public static int retryCount;
    public static int shownCount;
}
