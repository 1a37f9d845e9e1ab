/*
 * Uploads all playlists. It reads the user JSON stored under PREF-USER, adds the playlists with
 * their songs as a "data" field, optionally shows the progress bar, and sends the object through
 * UserAgentTask with a PlaylistSyncCallback built from the same object and flags.
 * SignInFragment.pendingSync is cleared at the end of every run.
 */
package app.playlist;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;

import app.catalog.UserAgentTask;
import app.util.AppUtils;
import app.playlist3.PlaylistStore;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistSyncTask implements Runnable {
    @Override
    public void run() {
        int action = this.requestId;
        Context context = AppUtils.getActiveContext();
        String responseText = null;
        // With no active context or no stored user nothing is sent, though pendingSync is still
        // cleared.
        if (context != null) { responseText = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-USER", null); }
        if (responseText != null) {
            try {
                JSONObject obj2 = new JSONObject(responseText);

                // The playlists go in as a string, so the body holds JSON text inside a JSON
                // field.
                obj2.put("data", PlaylistStore.getPlaylistsWithSongs().toString());

                boolean showProgressIndicator = this.showProgress;
                // show the progress bar in place of the sync button
                if (showProgressIndicator) {
                    View view = MainActivity.instance.findViewById(R.id.settings);
                    if (view != null) {
                        ProgressBar progressBar = view.findViewById(R.id.progressbarSync);
                        MaterialButton button = view.findViewById(R.id.buttonSync);
                        if (progressBar != null && button != null) {
                            button.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // requestId is both the task's action and the callback's, so the callback's
                // request-2 branch fires only for syncs made with 2; obj2 is shared and gains
                // playlistId there.
                UserAgentTask task = new UserAgentTask(action, new PlaylistSyncCallback(action, obj2, showProgressIndicator));
                String api = "/PlaylistAPI/playlist";
                task.executeInBackground(api, obj2.toString());
            } catch (JSONException exception3) {
                exception3.printStackTrace();
            }
        }
        SignInFragment.pendingSync = null;
    }

    public final int requestId;
    public final boolean showProgress;

    public PlaylistSyncTask(int requestId, boolean showProgress) {
        this.requestId = requestId;
        this.showProgress = showProgress;
    }
}
