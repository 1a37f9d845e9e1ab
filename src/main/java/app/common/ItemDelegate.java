package app.common;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.playlist.DownloadsFragment;
import app.playlist.PopupActionListener;
import app.playlist2.ResourceRequest;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.service.DownloadService;

import org.json.JSONObject;

/**
 * Callback a screen hands to its list adapter; target is the screen and kind tells which one it
 * is (9: the section downloads, DownloadsFragment, whose rows call showMenu).
 */
public final class ItemDelegate {
    public final Object target;
    public final int kind;

    public ItemDelegate(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Row menu of a hymn in the section downloads: download it, or delete its file. The hymn
     * number is the row item's "n". Only the choice that applies is offered, and download is
     * hidden while another download runs.
     */
    public void showMenu(View view, int position) {
        DownloadsFragment fragment = (DownloadsFragment) target;
        int number = ((JSONObject) fragment.adapter.items.get(position)).optInt("n");
        boolean downloaded = new ResourceRequest(DownloadsFragment.bookId, DownloadsFragment.sectionId, number, false, true).findLocalFile(true).found;
        PopupMenu popupMenu = new PopupMenu(fragment.getContext(), view);
        popupMenu.setOnMenuItemClickListener(new PopupActionListener(this, null, view, number, 2));
        popupMenu.inflate(R.menu.hymns_popup_menu);
        if (downloaded) {
            popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
            if (DownloadService.isDownloading()) {
                popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
            }
        }
        popupMenu.show();
    }
}
