package app.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Runs when a sign-in task ends. Kind 5 follows the sign-out asked for in settings: the stored
 * user (PREF-USER) is dropped, so no further playlist sync is sent, and the home screen is shown.
 */
public final class TaskCompleteListener implements OnCompleteListener<Void> {
    public final int kind;

    public TaskCompleteListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        switch (kind) {
            case 5:
            default: {
                Context context = AppUtils.getActiveContext();
                if (context != null) {
                    com.bumptech.glide.d_2.setUser(context, null);
                }
                if (MainActivity.instance != null) {
                    MainActivity.instance.showHome();
                }
                break;
            }
        }
    }
}
