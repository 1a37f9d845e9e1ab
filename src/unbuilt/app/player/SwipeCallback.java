package app.player;

import R.P_2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mx.cynetia.himnario.R;

/**
 * Fades items as they are swiped horizontally and lifts a dragged item above its siblings;
 * clearing undoes both.
 */
public final class SwipeCallback extends J1.w_2 {
    public final J1.L_2 moveListener;

    public SwipeCallback(final MoveListener listener) {
        a = -1;
        // The listener must also be a J1.L_2, otherwise this cast throws.
        moveListener = (J1.L_2) listener;
    }

    /**
     * Restores the elevation saved in the tag, then clears the tag so the next drag saves a fresh
     * value.
     */
    @Override
    public final void d(final J1.n0_2 rvHolder) {
        final View obj = rvHolder.a;
        Object origElevation = obj.getTag(R.id.item_touch_helper_previous_elevation);
        if (origElevation instanceof Float) {
            P_2.s(obj, (Float) origElevation);
        }
        obj.setTag(R.id.item_touch_helper_previous_elevation, null);

        obj.setTranslationX(0.0f);
        obj.setTranslationY(0.0f);
        rvHolder.a.setAlpha(1.0f);
    }

    @Override
    public final void e(final RecyclerView recyclerView, final J1.n0_2 rvHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        if (actionState == 1) {
            // Alpha falls linearly with drag distance: dX 150 on a 600 px item gives 0.75, and
            // full width gives 0.
            float alpha = 1.0f - Math.abs(dX) / rvHolder.a.getWidth();
            rvHolder.a.setAlpha(alpha);
            rvHolder.a.setTranslationX(dX);
        } else {
            View view = rvHolder.a;
            if (isCurrentlyActive) {
                Object origElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // A non-null tag means the item was already raised during this drag. Otherwise it
                // is raised 1 above the highest other child.
                if (origElevation == null) {
                    origElevation = P_2.i(view);
                    float z = 0.0f;
                    for (int childCount = recyclerView.getChildCount(), i = 0; i < childCount; i++) {
                        View childAt = recyclerView.getChildAt(i);
                        if (childAt != view) {
                            float elevation = P_2.i(childAt);
                            if (elevation > z) {
                                z = elevation;
                            }
                        }
                    }
                    P_2.s(view, 1.0f + z);
                    view.setTag(R.id.item_touch_helper_previous_elevation, origElevation);
                }
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }
}
