/*
 * Saves a toggle's new checked state as a boolean in the private "titanium" shared preferences:
 * action 0 writes PREF-FOLLOW-PLAYLIST and any other action writes PREF-PLAY-CONT.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util.AppUtils;

public final class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;

    public PreferenceCheckListener(int i) {
        this.action = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean value) {
        switch (action) {
            case 0: {
                Context activeContext = AppUtils.getActiveContext();
                // With no active context the change is not stored, though the toggle on screen
                // keeps its new state.
                if (activeContext != null) {
                    SharedPreferences.Editor edit =
                            activeContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
                    edit.putBoolean("PREF-FOLLOW-PLAYLIST", value);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the UI thread is not held up.
                    edit.apply();
                }
                break;
            }
            default: {
                Context activeContext = AppUtils.getActiveContext();
                if (activeContext != null) {
                    SharedPreferences.Editor edit =
                            activeContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
                    edit.putBoolean("PREF-PLAY-CONT", value);
                    edit.apply();
                }
                break;
            }
        }
    }
}
