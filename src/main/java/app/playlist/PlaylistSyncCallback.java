/*
 * Finishes a playlist sync request. For request 2 it decodes the returned id into the payload and
 * passes the payload text on. Then, for every result, it records the current time as the last sync
 * in the "titanium" preferences, refreshes the last-sync display in the settings view and, when
 * showProgress is set, swaps the progress bar back to the sync button that PlaylistSyncTask hid.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.callback.ResultCallback;
import app.util.AppUtils;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistSyncCallback implements ResultCallback {
    @Override
    public void onResult(Object[] result) {
        JSONObject data = payload;
        // The cast requires the result array to be a String[] at runtime; any other array type
        // throws ClassCastException.
        String[] results = (String[]) result;
        Handler mainHandler = SignInFragment.mainHandler;
        // Only request 2, with a visible activity, reads the result. results[0] is Base64 of a
        // decimal id, e.g. "MTI=" gives "12" and then 12. A value that is not one is only logged.
        if (action == 2 && AppUtils.isActivityVisible() && results.length > 0) {
            String code = results[0];
            if (code != null) {
                try {
                    // Non-numeric text throws NumberFormatException, a subclass of
                    // IllegalArgumentException, as does invalid Base64, so both end in the catch.
                    Long playlistId = Long.valueOf(new String(Base64.decode(code, Base64.DEFAULT)));
                    data.put("playlistId", playlistId);
                    com.bumptech.glide.d_2.setUser(AppUtils.getActiveContext(), data.toString());
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        Context context = AppUtils.getActiveContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Saved as text formatted in the default locale, not as a timestamp, and written on
            // each result whether or not an id was read.
            editor.putString("PREF-LAST_SYNC_PLAYLISTS", new SimpleDateFormat("E, dd MMMM yyyy HH:mm:ss").format(new Date()));
            editor.apply();
        }
        SignInFragment.showLastSync(MainActivity.instance.findViewById(R.id.settings));
        // Matches the showProgress flag PlaylistSyncTask used when it hid the button.
        if (showProgress) {
            View view = MainActivity.instance.findViewById(R.id.settings);
            if (view != null) {
                ProgressBar progressBar = view.findViewById(R.id.progressbarSync);
                MaterialButton button = view.findViewById(R.id.buttonSync);
                if (progressBar != null && button != null) {
                    button.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public final int action;
    public final JSONObject payload;
    public final boolean showProgress;

    public PlaylistSyncCallback(int action, JSONObject payload, boolean showProgress) {
        this.action = action;
        this.payload = payload;
        this.showProgress = showProgress;
    }
}
