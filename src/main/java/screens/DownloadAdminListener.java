package screens;

/**
 * Implemented by the activity that hosts DownloadAdminFragment, which refuses to attach to any
 * other context and starts section downloads through it.
 */
public interface DownloadAdminListener {
}
