package app.velmeza.pager;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag handle of a playlist-song row: a press starts dragging the row at once.
 */
public final class SongTouchListener implements View.OnTouchListener {
    public final SongListAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public SongTouchListener(SongListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a press starts the drag and is consumed; other events pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN && adapter.fragment.itemTouchHelper != null) {
            adapter.fragment.itemTouchHelper.startDrag(holder);
            return true;
        }
        return false;
    }
}
