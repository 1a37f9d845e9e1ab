package tasks;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 0 puts fragment in R.id.content in place of the screen shown. Started on a new thread by
 * MainActivity.replaceFragment; the transaction runs on the UI thread, and is dropped once the
 * activity is finishing.
 */
public final class FragmentSwapTask implements Runnable {
    public final MainActivity activity;
    public final Fragment fragment;
    public final int kind;

    public FragmentSwapTask(MainActivity activity, Fragment fragment, int kind) {
        this.activity = activity;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }
}
