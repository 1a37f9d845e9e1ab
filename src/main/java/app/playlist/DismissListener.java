/*
 * Dismiss listener that calls refreshUi() on the settings fragment when a dialog closes, so
 * changes made in the dialog show up; every action code does the same.
 */
package app.playlist;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int action;
    public final SettingsFragment fragment;

    public DismissListener(SettingsFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (action) {
            default:
            case 0:
            case 1:
                fragment.refreshUi();
                break;
        }
    }
}
