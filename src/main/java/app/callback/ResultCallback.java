package app.callback;

/**
 * Receives the results of a step (download progress or error, a server response, search matches)
 * as an array whose meaning each caller documents.
 */
public interface ResultCallback {
    void onResult(Object[] results);
}
