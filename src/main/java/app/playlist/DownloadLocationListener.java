/*
 * Stores the storage location the user picks in the download-admin radio list. The checked
 * button's tag, a NamedValue set by setupViews, supplies the path passed to
 * StorageUtils.saveDownloadPath.
 */
package app.playlist;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.catalog.NamedValue;
import app.storage.StorageUtils;

public final class DownloadLocationListener implements RadioGroup.OnCheckedChangeListener {
    public final DownloadAdminFragment fragment;
    public final RadioGroup group;

    public DownloadLocationListener(DownloadAdminFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment self = this.fragment;
        RadioGroup rg = this.group;

        // A cleared group reports -1, which finds no view, so nothing is saved; an untagged button
        // is skipped the same way.
        RadioButton selected = rg.findViewById(checkedId);
        if (selected != null) {
            NamedValue fileFolderInfo = (NamedValue) selected.getTag();
            if (fileFolderInfo != null) {
                StorageUtils.saveDownloadPath(self.getContext(), fileFolderInfo.description);
            }
        }
    }
}
