package tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Work MainActivity starts off the UI thread. Mode 0 (onStart) connects billing so purchases are
 * queried; mode 1 (onResume) shows the phone-permission hint while pausing on calls is still
 * undecided (PREF-PAUSE-CALL -1) and READ_PHONE_STATE is not granted.
 */
public final class StartupTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public StartupTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            if (activity.playbackController != null) {
                activity.playbackController.ensureConnected(null);
            }
        } else {
            int pauseOnCall = activity.getSharedPreferences("titanium", Context.MODE_PRIVATE).getInt("PREF-PAUSE-CALL", -1);
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (pauseOnCall == -1 && !granted) {
                activity.runOnUiThread(() -> {
                    View hint = activity.findViewById(R.id.permissionHint);
                    if (hint != null) {
                        hint.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
