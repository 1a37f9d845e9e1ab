/*
 * Runs one HTTPS request against a fixed base URL on an AsyncTask background thread and hands the
 * response body, or null on failure, to a callback. The constructor fixes the request kind and
 * callback, and execute's parameters give the path and, for writes, the body. doInBackground
 * performs the request and onPostExecute forwards the result to onComplete. Every request carries
 * a User-Agent that getAppAgent builds once and caches in a static field until clearAppAgent
 * resets it. upgradeSecurityProvider separately asks Play services to update the security
 * provider.
 */
package mx.cynetia.himnario.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.listener.GenericParameterListener;

import org.json.JSONObject;

public final class ApiUtil extends AsyncTask {
    /**
     * Built lazily and cached for the process; shared by all instances.
     */
    private static String userAgent;
    /**
     * 1 = GET, 2 = POST, 3 = PUT; any other value makes doInBackground return null without sending
     * a request.
     */
    private final int type;
    private final GenericParameterListener<String> onComplete;
    private final String BASE_URL = "https://api.songbook.example";

    public ApiUtil(int type, GenericParameterListener<String> onComplete) {
        this.type = type;
        this.onComplete = onComplete;
    }
    /**
     * Drops the cached agent so the next getAppAgent call rebuilds it, rereading the stored user.
     */
    public static void clearAppAgent() {
        userAgent = null;
    }
    public static String getAppAgent() {
        if (userAgent == null) {
            // Starts from the system http.agent property, which ends up appended at the end below.
            userAgent = System.getProperty("http.agent");
            String appVersion = "NA";
            try {
                PackageInfo packageInfo = MainActivity.activity.getPackageManager().getPackageInfo(MainActivity.activity.getPackageName(), 0);
                appVersion = packageInfo.versionName;
                // API 28 and up use getLongVersionCode because versionCode is deprecated there.
                // Either way the result is versionName-code, e.g. 3.1-45; if the package lookup
                // fails the version stays NA.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersion += "-" + packageInfo.getLongVersionCode();
                } else {
                    appVersion += "-" + packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Context context = Utils.getContext();
            String userJson = null;
            if (context != null) {
                // Reads the user JSON stored under PREF-USER in the titanium preferences. With no
                // context, no stored value, unparsable JSON or no userFirebaseId key, the id stays
                // Anon.
                SharedPreferences sharedPreferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
                userJson = sharedPreferences.getString("PREF-USER", null);
            }
            String userId = "Anon";
            if (userJson != null) {
                try {
                    JSONObject user = new JSONObject(userJson);
                    if (user.has("userFirebaseId")) {
                        userId = user.getString("userFirebaseId");
                    }
                } catch (Exception ex) {
                    // nothing
                }
            }
            // Example: version 3.1-45 and no user give HimnarioAdventista/3.1-45 User/Anon, then a
            // space and the system agent.
            userAgent = "HimnarioAdventista/" + appVersion + " User/" + userId + " " + userAgent;
        }
        return userAgent;
    }
    /**
     * Starts an asynchronous install or update of the Play services security provider. Both
     * callbacks are empty and exceptions are swallowed, so the outcome is never reported.
     */
    public static void upgradeSecurityProvider() {
        try {
            ProviderInstaller.installIfNeededAsync(Utils.getContext(), new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                }
                @Override
                public void onProviderInstallFailed(int i, Intent intent) {
                }
            });
        } catch (Exception ex) {
            // nothing
        }
    }
    @Override
    public final Object doInBackground(Object[] objects) {
        String[] params;
        // The cast needs execute to have been called with an actual String[]. Element 0 is the
        // path appended to BASE_URL; element 1 is the JSON body for POST and PUT.
        params = (String[]) objects;
        switch (type) {
            case 1: // GET
                try {
                    String path = params[0];
                    URL url = new URL(this.BASE_URL + path);
                    HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", ApiUtil.getAppAgent());
                    // Sends the request. For an error status getInputStream then throws, the catch
                    // logs it, and the task returns null.
                    con.getResponseCode();
                    try (BufferedReader reader = new BufferedReader((new InputStreamReader(con.getInputStream())))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        return response.toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2: // POST
            case 3: // PUT
                try {
                    String path = params[0];
                    String data  = params[1];
                    URL url = new URL(this.BASE_URL + path);
                    HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                    // POST and PUT share this code; only the method name depends on type.
                    con.setRequestMethod(type == 2 ? "POST" : "PUT");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("User-Agent", ApiUtil.getAppAgent());
                    // Allows a request body. The output stream below is closed before the status
                    // is read.
                    con.setDoOutput(true);
                    try (DataOutputStream output = new DataOutputStream(con.getOutputStream())) {
                        // The body is sent as UTF-8 bytes.
                        output.write(data.getBytes("UTF-8"));
                        output.flush();
                    }
                    con.getResponseCode();
                    BufferedReader reader = new BufferedReader((new InputStreamReader(con.getInputStream())));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    return response.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        // Reached after any caught failure or an unknown type; the callback then receives null.
        return null;
    }
    @Override
    public final void onPostExecute(Object responseObject) {
        String responseString;
        // Runs on the main thread after doInBackground; a null from a failed request is passed
        // through unchanged.
        responseString = (String) responseObject;

        super.onPostExecute(responseString);
        if (onComplete != null) {
            onComplete.execute(responseString);
        }
    }
}
