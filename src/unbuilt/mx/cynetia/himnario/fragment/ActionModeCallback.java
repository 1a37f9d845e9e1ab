package mx.cynetia.himnario.fragment;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.util.MessageUtil;

final class ActionModeCallback implements ActionMode.Callback {

    /**
     * Fragment whose selection and download state every callback here reads and changes.
     */
    final DownloadFragment owner;

    public ActionModeCallback(DownloadFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.download_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needs no update, so the menu inflated in
        // onCreateActionMode stays as it is.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        DownloadFragment fragment = owner;

        if (item.getItemId() == R.id.action_download_all_selected) {

            // Fewer than ten selections act at once; ten or more first ask for confirmation, e.g.
            // 12 selected rows show a dialog with the count 12.
            if (fragment.adapter.getSelectedItemCount() < 10) {
                fragment.toDownload = new ArrayList();
                for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
                    // keyAt(i) is a selected adapter position; the hymn number is that position
                    // plus one, so position 0 queues hymn 1.
                    int key = fragment.adapter.getSelectedItems().keyAt(i);
                    fragment.toDownload.add(key + 1);
                }
                // The list is built before finishing the mode, because finishing calls
                // onDestroyActionMode, which clears the selections this loop reads.
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                // Starts the chain at index 0; each finished hymn posts the next index.
                fragment.downloadByPosition(0, DownloadFragment.contentType, DownloadFragment.version);
                return true;
            }

            MessageUtil.askDownload(
                    fragment.getContext(),
                    "Hay " + fragment.adapter.getSelectedItemCount() + " himnos seleccionados para descargar.¿Estás seguro?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the positive button proceeds; any other choice leaves the
                            // selection and the action mode open.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                fragment.toDownload = new ArrayList();
                                for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
                                    int key = fragment.adapter.getSelectedItems().keyAt(i);
                                    fragment.toDownload.add(key + 1);
                                }
                                if (fragment.actionMode != null) {
                                    fragment.actionMode.finish();
                                }
                                fragment.downloadByPosition(0, DownloadFragment.contentType, DownloadFragment.version);
                            }
                        }
                    }
            );
        } else if (item.getItemId() == R.id.action_delete_selected) {
            if (fragment.adapter.getSelectedItemCount() < 10) {
                for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
                    int key = fragment.adapter.getSelectedItems().keyAt(i);
                    // Deletes the file for hymn key+1, then hides the check mark on the row tagged
                    // with that position, if the row is currently attached.
                    HymnHelper.deleteHymn(DownloadFragment.contentType, DownloadFragment.version, key + 1);
                    View view = fragment.listView.findViewWithTag("row:" + key);
                    if (view != null)
                        view.findViewById(R.id.downloadCheck).setVisibility(View.GONE);
                }

                // Finished only after the loop, since ending the mode clears the selection being
                // iterated.
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }

            MessageUtil.askDelete(fragment.getContext(),"Borrar", "Hay " + fragment.adapter.getSelectedItemCount() + " himnos seleccionados para borrar.¿Estás seguro?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
                            int key = fragment.adapter.getSelectedItems().keyAt(i);
                            HymnHelper.deleteHymn(DownloadFragment.contentType, DownloadFragment.version, key + 1);
                            View view = fragment.listView.findViewWithTag("row:" + key);
                            if (view != null)
                                view.findViewById(R.id.downloadCheck).setVisibility(View.GONE);
                        }

                        if (fragment.actionMode != null) {
                            fragment.actionMode.finish();
                        }
                    }
                }
            });
        }
        // Reached when a dialog was shown or the item is unknown; on the dialog path the mode
        // stays open until the user answers.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        DownloadFragment fragment = owner;
        // Clearing here and nulling actionMode lets enableActionMode start a fresh mode on the
        // next row tap.
        fragment.adapter.clearSelections();
        fragment.actionMode = null;
    }
}
