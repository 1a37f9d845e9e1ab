/*
 * Pinch-to-zoom for song text. Each scale step multiplies a shared size, clamps it to 14–50, and
 * pushes the rounded value to the text, to a second text 4 sp larger, to the slider and to a
 * label. While HymnPagerAdapter.mediaType is non-null, gestures are declined. The one-element
 * arrays are shared with the caller: scaleFlag marks a gesture in progress, and sizeValue keeps
 * the unrounded size between events.
 */
package app.velmeza.pager;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import app.tasks.ActionRunnable;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final float[] sizeValue;
    public final Handler handler;
    public final ActionRunnable resetTask;
    public final Slider slider;
    public final TextView textView, largeTextView, label;
    public final boolean[] scaleFlag;
    public PinchZoomListener(boolean[] a, float[] b, Slider z, TextView t2, TextView t3, TextView t4, Handler h, ActionRunnable r) {
        scaleFlag = a; sizeValue = b; slider = z; textView = t2; largeTextView = t3; label = t4; handler = h; resetTask = r;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector d) {
        if (HymnPagerAdapter.mediaType != null) return false;
        sizeValue[0] *= d.getScaleFactor();
        // Don't let the object get too small or too large.
        sizeValue[0] = Math.max(14, Math.min(50, sizeValue[0]));
        int value = Math.round(sizeValue[0]);
        textView.setTextSize(COMPLEX_UNIT_SP, value);
        largeTextView.setTextSize(COMPLEX_UNIT_SP, value + 4);
        slider.setValue(value);
        label.setText(String.valueOf(value));
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        if (HymnPagerAdapter.mediaType != null) return false;
        scaleFlag[0] = true;
        // Starting from the slider value makes a pinch continue from whatever size the slider last
        // set.
        sizeValue[0] = slider.getValue();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        scaleFlag[0] = false;
        handler.removeCallbacks(resetTask);
        // Cancelling any pending reset first means resetTask runs once, 350 ms after the last
        // gesture ends.
        handler.postDelayed(resetTask, 350);
    }
}
