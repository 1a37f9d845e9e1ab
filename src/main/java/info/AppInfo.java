package info;

import android.content.Context;
import android.content.pm.PackageInfo;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * The app's version as shown to servers: versionName, or "NA" when it cannot be read.
 */
public final class AppInfo {
    public static String getVersion() {
        try {
            Context context = MainActivity.appContext;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "NA";
        }
    }
}
