/*
 * Dialog dismiss listener whose actionId picks what closing the dialog does: 0 sets MainActivity's
 * static callPermissionGranted flag, 1 does nothing, and any other value requests the
 * READ_PHONE_STATE permission.
 */
package app.player;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import mx.cynetia.himnario.activity.MainActivity;

public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int actionId;

    public DismissAction(final int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (actionId) {
            case 0:
                MainActivity.callPermissionGranted = true;
                break;
            case 1:
                break;
            default:
                String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
                MainActivity instance = MainActivity.instance;
                // MainActivity.instance must be set, and the result returns to it under its own
                // permissionRequestCode.
                ActivityCompat.requestPermissions(instance, permissions, instance.permissionRequestCode);
                break;
        }
    }
}
