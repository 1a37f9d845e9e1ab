package app.callback;

/**
 * Called once when a step is done (a download finished, a service started or stopped, a purchase
 * can go on). Carries no result.
 */
public interface DoneCallback {
    void onDone();
}
