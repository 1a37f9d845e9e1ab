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
 * The app's own permission helper (its shrunk name places it in this package). The storage
 * permission it checks depends on the API level: READ_MEDIA_AUDIO from 33, READ_EXTERNAL_STORAGE
 * from 29 to 32 and WRITE_EXTERNAL_STORAGE below 29. Requests go through MainActivity, whose
 * onRequestPermissionsResult handles the answer.
 */
public final class j {

    /** Whether the storage permission for the running API level is granted. */
    public static boolean hasStoragePermission() {
        Context context = AppUtils.getActiveContext();
        if (context == null) return false;
        String permission = Build.VERSION.SDK_INT < 29 ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_AUDIO;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for one permission. */
    public static void requestPermission(String permission) {
        MainActivity activity = MainActivity.instance;
        if (activity == null) return;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, activity.permissionRequestCode);
    }

    /** Asks for the phone-state permission, used to pause the music during calls. */
    public static void requestPhoneStatePermission() {
        requestPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Answer to the storage request from MainActivity.onRequestPermissionsResult: without the
     * permission, music downloads go back to the app's own folder (PREF-DOWNLOAD-MUSIC-CACHE).
     */
    public static void onStoragePermissionResult(int result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            com.bumptech.glide.d_2.setDownloadToCache(true);
        }
    }
}
