/*
 * Click listener that dismisses the dialog it was built with; the action code is stored, but every
 * value, including 0 and 1, reaches the same dismiss() call.
 */
package app.playlist;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final int action;
    public final Dialog bottomSheetDialog2;

    public DismissClickListener(Dialog bottomSheetDialog2, int i) {
        this.action = i;
        this.bottomSheetDialog2 = bottomSheetDialog2;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
            default:
            case 1:
                bottomSheetDialog2.dismiss();
                break;
        }
    }
}
