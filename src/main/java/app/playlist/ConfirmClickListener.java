/*
 * Handles the positive button of two confirmation dialogs for the downloads list, chosen by the
 * action code given at construction. Action 0 deletes each listed item's cached file and hides the
 * downloaded icon on the rows that are on screen. Any other action first clears the
 * downloaded-only filter if it is set, then ends selection mode, selects every item and starts a
 * download for the current book and section. Negative and neutral buttons do nothing.
 */
package app.playlist;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.player.HymnCache;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects deletion; every other value selects download-all.
     */
    public final int action;
    public final DownloadsFragment fragment;

    public ConfirmClickListener(DownloadsFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    for (int i = 0; i < fragment.adapter.items.size(); i++) {
                        // Cached files take the row item's hymn number ("n"), while row tags are
                        // the row positions. Rows that are not on screen give null and keep their
                        // notice until they are rebound.
                        HymnCache.deleteCachedFile(DownloadsFragment.bookId, DownloadsFragment.sectionId, ((JSONObject) fragment.adapter.items.get(i)).optInt("n"));
                        View row = fragment.list.findViewWithTag("row:" + i);
                        if (row != null) {
                            row.findViewById(R.id.icon_downloaded).setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // The filter is dropped and the list reloaded before the selection is built,
                    // so the loop below counts the full item list rather than only the downloaded
                    // items.
                    if (fragment.showOnlyDownloaded) {
                        TextView lookup = (AppCompatTextView) MainActivity.instance.findViewById(R.id.footer_btn_4);
                        fragment.showOnlyDownloaded = false;
                        fragment.reloadItems();
                        if (lookup != null) {
                            lookup.setText("Ver descargados");
                        }
                    }
                    if (fragment.actionMode != null) {
                        fragment.actionMode.finish();
                    }
                    // The selection holds 1-based positions, so three items give [1, 2, 3].
                    fragment.selection = new ArrayList<>();
                    for (int i = 0; i < fragment.adapter.items.size(); i++)
                        fragment.selection.add(i + 1);
                    fragment.startDownload(0, DownloadsFragment.bookId,
                            DownloadsFragment.sectionId);
                }
                break;
        }
    }
}
