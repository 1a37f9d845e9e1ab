/*
 * Counts taps on the view it is set on. Every ACTION_UP calls target's handleTap, and recentTap
 * tells handleTap whether the previous tap came within the window.
 */
package app.velmeza.pager;

import x5.TapDetector;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

public final class TouchListener implements View.OnTouchListener {

	public final int kind;

	public final Object target;

	public TouchListener(Object target, int kind) {

		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		switch(kind) {

			default:

				TapDetector tapDetector = (TapDetector)target;
				tapDetector.getClass();
				// Only the finger lifting counts as a tap; down and move events are ignored.
				if (event.getAction() != MotionEvent.ACTION_UP) break;
				long timeSinceLast = SystemClock.uptimeMillis() - tapDetector.lastTapTime;
				// taps more than 300 ms apart do not count as a sequence
				if (!(timeSinceLast >= 0L && timeSinceLast <= 300L)) {
					tapDetector.recentTap = false;
				}
				// handleTap runs before recentTap and lastTapTime are updated. Taps at 1000 and
				// 1250 ms make it see true; a further tap at 1600 ms makes it see false.
				tapDetector.handleTap();
				tapDetector.recentTap = true;
				tapDetector.lastTapTime = SystemClock.uptimeMillis();
		}

		// Always returns false, so the view still handles the touch itself.
		return false;
	}
}
