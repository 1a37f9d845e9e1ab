package com.facebook.appevents;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * The app's own storage-permission helper (its shrunk name places it in this package). The
 * permission depends on the API level: WRITE_EXTERNAL_STORAGE below 29, READ_EXTERNAL_STORAGE up
 * to 32, READ_MEDIA_AUDIO from 33.
 */
public final class j {

    private static String storagePermission() {
        return Build.VERSION.SDK_INT < 29 ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_AUDIO;
    }

    /** Whether the storage permission is granted. */
    public static boolean m() {
        Context context = AppUtils.getActiveContext();
        return context != null && ContextCompat.checkSelfPermission(context, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for permission; the answer reaches MainActivity.onRequestPermissionsResult. */
    public static void s(String permission) {
        MainActivity activity = MainActivity.instance;
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, activity.permissionRequestCode);
        }
    }

    /**
     * Answer to the storage request: without the permission, downloads go back to the app's own
     * folder (PREF-DOWNLOAD-MUSIC-CACHE true).
     */
    public static void r(int result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            com.bumptech.glide.d_2.w(true);
        }
    }
}
