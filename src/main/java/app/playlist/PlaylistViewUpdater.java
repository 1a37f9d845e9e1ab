package app.playlist;

import android.view.View;

import compat.BaseActivity;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 0 re-highlights the current row. Other kinds, at the end of a download-all batch (done,
 * cancelled or failed), hide the cancel button and bring back the download-all button.
 */
public final class PlaylistViewUpdater implements Runnable {
    @Override
    public void run() {
        PlaylistFragment2 owner = this.owner;
        switch (kind) {
            case 0 -> owner.highlightCurrent();
            default -> {
                BaseActivity activity = MainActivity.instance;
                if (activity != null) {
                    View progressView = activity.findViewById(R.id.button_play);
                    View buttonContainer = MainActivity.instance.findViewById(R.id.button_cancel);
                    if (buttonContainer != null && progressView != null) {
                        buttonContainer.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        Long playlistId = PlaylistFragment2.playlistId;
                        // When every item is on disk, the download-all button becomes INVISIBLE at
                        // once: it keeps its space.
                        if (owner.allItemsValid()) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    public final PlaylistFragment2 owner;

    public final int kind;

    public PlaylistViewUpdater(PlaylistFragment2 owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
