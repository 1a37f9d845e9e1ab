/*
 * Sends a dialog click to a handler picked by the type fixed at construction: 0 goes to the
 * negative handler and 1 to the positive one, and any other value does nothing.
 */
package app.catalog;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * Shared instance with type 1, so its clicks go to the positive handler.
     */
    public final static DialogClickListener DEFAULT_INSTANCE = new DialogClickListener(1);
    public DialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                onNegativeClick(dialog, which);
                break;
            case 1:
                onPositiveClick(dialog, which);
                break;
        }
    }

    private void onPositiveClick(DialogInterface dialog, int which) {

    }

    private void onNegativeClick(DialogInterface dialog, int which) {

    }
}
