/*
 * ItemTouchHelper callback for drag-to-reorder in a list whose adapter also implements
 * MoveListener. Each move is forwarded to that adapter. While a row is dragged, it is lifted above
 * its siblings by elevation, and clearView restores the saved elevation, position and opacity when
 * the gesture ends.
 */
package app.player;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mx.cynetia.himnario.R;

public final class SwipeCallback extends ItemTouchHelper.Callback {
    /**
     * Typed as the adapter, and cast back to MoveListener in onMove.
     */
    public final RecyclerView.Adapter moveListener;

    public SwipeCallback(final MoveListener listener) {
        super();
        // The listener must also be a RecyclerView.Adapter, otherwise this cast throws.
        moveListener = (RecyclerView.Adapter) listener;
    }

    /**
     * Rows are dragged up and down to reorder them; there is no swipe action.
     */
    @Override
    public final int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder rvHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * Hands the move to the adapter, which reorders its list and saves the new order.
     */
    @Override
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        ((MoveListener) moveListener).move(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Drags start from the rows' drag handles; a long press on a row opens its menu instead.
     */
    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Empty because getMovementFlags allows no swipe directions.
     */
    @Override
    public final void onSwiped(final RecyclerView.ViewHolder rvHolder, final int direction) {
    }

    /**
     * Undoes what onChildDraw applied: it restores the elevation saved in the view's tag, clears
     * that tag so the next drag saves afresh, and resets translation and opacity.
     */
    @Override
    public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder rvHolder) {
        final View obj = rvHolder.itemView;
        Object origElevation = obj.getTag(R.id.item_touch_helper_previous_elevation);
        if (origElevation instanceof Float) {
            ViewCompat.setElevation(obj, (Float) origElevation);
        }
        obj.setTag(R.id.item_touch_helper_previous_elevation, null);

        obj.setTranslationX(0.0f);
        obj.setTranslationY(0.0f);
        rvHolder.itemView.setAlpha(1.0f);
    }

    @Override
    public final void onChildDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder rvHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // 1 is ItemTouchHelper.ACTION_STATE_SWIPE: the row follows dX and fades with distance, so
        // dX 150 on a 300-pixel row gives alpha 0.5.
        if (actionState == 1) {
            float alpha = 1.0f - Math.abs(dX) / rvHolder.itemView.getWidth();
            rvHolder.itemView.setAlpha(alpha);
            rvHolder.itemView.setTranslationX(dX);
        } else {
            View view = rvHolder.itemView;
            if (isCurrentlyActive) {
                Object origElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // The original elevation is saved only on the first frame of a drag, since the tag
                // is null only until then.
                if (origElevation == null) {
                    origElevation = ViewCompat.getElevation(view);
                    float z = 0.0f;
                    for (int childCount = recyclerView.getChildCount(), i = 0; i < childCount; i++) {
                        View childAt = recyclerView.getChildAt(i);
                        if (childAt != view) {
                            float elevation = ViewCompat.getElevation(childAt);
                            if (elevation > z) {
                                z = elevation;
                            }
                        }
                    }
                    // Lifts the row 1 above the highest other child, so siblings at 0 and 4 put it
                    // at 5.
                    ViewCompat.setElevation(view, 1.0f + z);
                    view.setTag(R.id.item_touch_helper_previous_elevation, origElevation);
                }
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }
}
