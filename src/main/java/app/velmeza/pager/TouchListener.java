/*
 * Feeds touches to a ScaleGestureDetector for pinch zoom, but only when kind is 0 and
 * HymnPagerAdapter.mediaType is null; other kinds ignore the event.
 */
package app.velmeza.pager;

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

			case 0:

				if (HymnPagerAdapter.mediaType != null) break;
				ScaleGestureDetector scaleGestureDetector = (ScaleGestureDetector)target;
				scaleGestureDetector.onTouchEvent(event);
				if (scaleGestureDetector.isInProgress()) {
					// keep the parent from stealing the pinch gesture
					ViewParent parent = view.getParent();
					parent.requestDisallowInterceptTouchEvent(true);
					// Returning true while scaling stops the view's own touch handling from also
					// acting on the pinch.
					return true;
				}
				break;

		}

		// Every other case returns false, which leaves the touch to the view's normal handling.
		return false;
	}
}
