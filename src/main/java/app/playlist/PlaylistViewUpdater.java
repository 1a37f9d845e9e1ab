package app.playlist;

import android.view.View;

import compat.BaseActivity;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 0 re-highlights the current row. Other kinds swap the sign-in buttons for the progress
 * view.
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
                    View progressView = activity.findViewById(R.id.signInProgressContainer);
                    View buttonContainer = MainActivity.instance.findViewById(R.id.signInButtonContainer);
                    if (buttonContainer != null && progressView != null) {
                        buttonContainer.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        Long playlistId = PlaylistFragment2.playlistId;
                        // When every item is valid, the progress view becomes INVISIBLE at once.
                        // It keeps its space, and the buttons stay hidden.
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
