/*
 * Reserves space under every row equal to the divider's intrinsic height, then draws the divider
 * in that gap for each attached child. The constructor reads the drawable once, and both
 * getItemOffsets and onDraw rely on its height. A theme without listDivider gives a null drawable,
 * which reserves nothing and draws nothing.
 */
package app.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Separates the rows of a vertical list with the theme's list divider drawn under each row.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SpacingDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        // The divider spans the list's inner width between its paddings, not the child's own
        // edges.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin places the divider in the gap added by
            // getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
