package app.catalog;

import app.tasks.ActionRunnable;
import app.callback.ResultCallback;
import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONObject;

/**
 * Pairs a request method (1 GET, 2 POST, 3 PUT) with a result callback for background requests,
 * and builds the app's user agent string once for the whole process.
 */
public final class UserAgentTask {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final int method;
    public final ResultCallback callback;
    // The backend and the media host; a launcher or test may point both at a stand-in server.
    public static String apiBase = "https://api.app.example";
    public static String mediaBase = "https://media.songbook.example";

    // Built once on first use and cached.
    public static String userAgent;
    public UserAgentTask(int method, ResultCallback callback) {
        this.method = method;
        this.callback = callback;
    }

    /**
     * Built on the first call and kept in a static field, so later changes to the stored user or
     * the app version do not show until the process restarts.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            String versionStr = "NA";

            try {
                // Needs MainActivity.instance to be set. If the package lookup fails, the
                // version stays "NA".
                PackageInfo pInfo = MainActivity.instance.getPackageManager().getPackageInfo(MainActivity.instance.getPackageName(), 0);
                versionStr = pInfo.versionName;
                // From API 28 the long version code is used. For example, versionName "2.1" with
                // code 45 gives "2.1-45".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    versionStr += "-" + pInfo.getLongVersionCode();
                else
                    versionStr += "-" + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Context context = AppUtils.getActiveContext();
            String userFirebaseId = null;
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
                userFirebaseId = preferences.getString("PREF-USER", null);
            }

            // A missing preference, JSON that does not parse, or a missing userFirebaseId key all
            // give "Anon".
            if (userFirebaseId == null) {
                userFirebaseId = "Anon";
            } else {
                try {
                    JSONObject user = new JSONObject(userFirebaseId);
                    if (!user.has("userFirebaseId")) {
                        userFirebaseId = "Anon";
                    } else {
                        userFirebaseId = user.getString("userFirebaseId");
                    }
                } catch (Exception ignored) {
                    userFirebaseId = "Anon";
                }
            }

            // Now build the user agent.
            userAgent = "HimnarioAdventista/" + versionStr + " User/" + userFirebaseId + " " + userAgent;
        }
        return userAgent;
    }

    /**
     * All tasks share one background thread, so they run one at a time in the order they are
     * submitted.
     */
    public final void executeInBackground(final String... urls) {
        executor.execute(
                new ActionRunnable(21, this, urls)
        );
    }
}
