package app.playlist;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mx.cynetia.himnario.R;

import sheets.SheetDialog;

/**
 * When the sheet is shown, it is sized to 80% of the screen height. For example, a 1920 px screen
 * gives 1536 px.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final PlaylistSheetFragment owner;

    public BottomSheetShowListener(PlaylistSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        PlaylistSheetFragment fragment = this.owner;
        SheetDialog dialog = (SheetDialog) dialogInterface;
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        // If the dialog has no such view, nothing is changed.
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(2131165603);
            BottomSheetBehavior behavior = BottomSheetBehavior.B(bottomSheet);
            int height = (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.8);
            behavior.H(height);
            behavior.I(3);
            behavior.J = true;
            // The layout height is set as well, so the sheet occupies exactly that height.
            bottomSheet.getLayoutParams().height = height;
        }
    }
}
