/*
 * Acts on a dialog button press, with the action fixed by the which field at construction. With
 * which 0, only the positive button signs out through AuthUI; any other which requests the phone
 * state permission whatever button was pressed.
 */
package app.playlist;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.firebase.ui.auth.AuthUI;

import app.auth.TaskCompleteListener;
import mx.cynetia.himnario.activity.MainActivity;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int buttonNumber) {
        // Switches on the field, not on the pressed button, which arrives here as buttonNumber.
        switch (which) {
            case 0 -> {
                if (DialogInterface.BUTTON_POSITIVE == buttonNumber) {
                    AuthUI.getInstance().signOut(MainActivity.instance).addOnCompleteListener(new TaskCompleteListener(5));
                }
            }
            default -> {
                com.bumptech.glide.d_2.setPauseOnCall(-1);
                MainActivity activity = MainActivity.instance;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, activity.permissionRequestCode);
            }
        }
    }

    public final int which;

    public DialogClickListener2(int which) {
        this.which = which;
    }
}
