package app.dialog;

import android.app.Dialog;

/**
 * Shared dialog helper (owner: core helper). The pager adds only the member it uses here.
 */
public final class DialogHelper {
    /**
     * The dialog shown last through a tracked builder; while it is showing, HymnPagerAdapter opens
     * no second download dialog.
     */
    public static Dialog activeDialog;
}
