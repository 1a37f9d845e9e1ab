/*
 * Handles taps in a downloads row, using the row's current adapter position. Actions 0 and 1
 * toggle that row's selection in the downloads fragment, but only while no download is running.
 * Any other action opens the row menu at that position, with no download check.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemDelegate;

import app.playlist.DownloadsFragment;

import android.view.View;

import mx.cynetia.himnario.service.DownloadService;

import org.json.JSONObject;

public final class SongActionListener implements View.OnClickListener {
    /**
     * Set by SongsAdapter: 0 for the type icon, 1 for the whole row, and 2 for the menu button.
     */
    public final int action;
    public final SongsAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public SongActionListener(
            SongsAdapter adapter,
            JSONObject song,
            RecyclerView.ViewHolder holder,
            int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ItemDelegate clickHandler = (ItemDelegate) adapter.listener;
                if (clickHandler != null) {
                    int index = holder.getAdapterPosition();
                    // While DownloadService reports a download in progress, taps on the row or its
                    // icon change nothing.
                    if (!DownloadService.isDownloading()) {
                        ((DownloadsFragment) clickHandler.target).toggleSelection(index);
                    }
                }
                break;

            case 1:
                ItemDelegate handler = (ItemDelegate) adapter.listener;
                if (handler != null) {
                    int index = holder.getAdapterPosition();
                    if (!DownloadService.isDownloading()) {
                        ((DownloadsFragment) handler.target).toggleSelection(index);
                    }
                }
                break;

            default:
                ItemDelegate callback = (ItemDelegate) adapter.listener;
                if (callback != null) {
                    // The menu opens even during a download, because this branch has no download
                    // check.
                    callback.showMenu(view, holder.getAdapterPosition());
                }
                break;
        }
    }
}
