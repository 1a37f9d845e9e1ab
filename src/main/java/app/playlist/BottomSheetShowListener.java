/*
 * Sizes the queue bottom sheet once its dialog is shown: it finds the sheet's frame, gives it its
 * background, and sets both peek height and layout height to 80% of the screen height, so the
 * sheet opens expanded and never rests collapsed.
 */
package app.playlist;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import mx.cynetia.himnario.R;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final PlaylistSheetFragment owner;

    public BottomSheetShowListener(PlaylistSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        PlaylistSheetFragment fragment = this.owner;
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        // If the dialog has no such frame, nothing is changed.
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(R.drawable.bg_queue_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // A 2000 px tall screen gives 1600 px.
            int height = (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.8);
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            bottomSheet.getLayoutParams().height = height;
        }
    }
}
