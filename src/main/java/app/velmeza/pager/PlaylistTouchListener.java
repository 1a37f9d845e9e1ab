package app.velmeza.pager;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.PlaylistFragment;

/**
 * Drag handle of a playlists row: a press starts dragging the row at once.
 */
public final class PlaylistTouchListener implements View.OnTouchListener {
    public final SongsAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public PlaylistTouchListener(SongsAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a press starts the drag and is consumed; other events pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PlaylistFragment fragment = (PlaylistFragment) adapter.fragment;
            if (fragment.itemTouchHelper != null) {
                fragment.itemTouchHelper.startDrag(holder);
                return true;
            }
        }
        return false;
    }
}
