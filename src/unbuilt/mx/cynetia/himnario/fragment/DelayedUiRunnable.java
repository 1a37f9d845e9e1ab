package mx.cynetia.himnario.fragment;

import android.view.View;
import android.view.ViewGroup;

import mx.cynetia.himnario.R;

/**
 * The target's type must match the action: a PlaylistFragment for 0, otherwise a ViewGroup
 * containing pb_list; any mismatch throws ClassCastException.
 */
final class DelayedUiRunnable implements Runnable {
    public final int action;
    final Object target;

    public DelayedUiRunnable(Object object, int n) {
        action = n;
        target = object;
    }

    // 0 highlights the playing playlist of a PlaylistFragment; any other value hides the list's progress view
    public void run() {
        switch (action) {
            case 0:
                ((PlaylistFragment) target).highlightItemPlaying();
                return;
            default:
                ((ViewGroup) target).findViewById(R.id.pb_list).setVisibility(View.GONE);
        }
    }
}
