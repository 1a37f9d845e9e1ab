/*
 * Performs the deletions behind the two confirmation dialogs that ButtonClickHandler opens, and
 * acts only when the positive button was pressed. Type 0 removes the himnario folder under the
 * chosen download path plus the temporary and cached folders. Type 1 removes only the temporary
 * and cached folders. Both then call setupViews so the storage radio list is rebuilt.
 */
package app.playlist;

import android.content.DialogInterface;

import java.io.File;

import app.storage.StorageUtils;
import app.util.AppUtils;

public final class ClearCacheDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final DownloadAdminFragment fragment;

    public ClearCacheDialogListener(DownloadAdminFragment fragment, int type) {
        super();
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadAdminFragment fragment = this.fragment;

        switch (this.type) {
            case 0:
            // Negative or neutral presses fall through to break, so dismissing the dialog deletes
            // nothing.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Uses the same saved path that setupViews marks as checked; only its himnario
                // subfolder is removed, not the whole location.
                String string = StorageUtils.getDownloadPath(AppUtils.getActiveContext()) + "/himnario";
                AppUtils.deleteRecursively(new File(string));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalCacheDir().getAbsolutePath() + "/tmp"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalFilesDir(null).getAbsolutePath() + "/tmp"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalFilesDir(null).getAbsolutePath() + "/himnario"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getCacheDir().getAbsolutePath() + "/himnario"));
                fragment.setupViews();
            }
                break;

            case 1:
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Same four folders as type 0 minus the download-path folder, so files downloaded
                // to the chosen location stay.
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalCacheDir().getAbsolutePath() + "/tmp"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalFilesDir(null).getAbsolutePath() + "/tmp"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getExternalFilesDir(null).getAbsolutePath() + "/himnario"));
                AppUtils.deleteRecursively(new File(AppUtils.getActiveContext().getCacheDir().getAbsolutePath() + "/himnario"));
                fragment.setupViews();
            }
                break;

            default:
                break;
        }
    }
}
