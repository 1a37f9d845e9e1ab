package tasks;

import android.view.View;

import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 0 is the back arrow of the hymnal toolbar: it goes back like the system back button.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public NavigationClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
