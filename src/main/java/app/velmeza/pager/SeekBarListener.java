/*
 * Applies a slider's font size to the text views as the slider moves, and saves it after a short
 * delay.
 */
package app.velmeza.pager;

import app.tasks.ActionRunnable;

import android.os.Handler;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

public final class SeekBarListener implements Slider.OnChangeListener {

	public final TextView valueText;

	public final TextView smallText;

	public final TextView largeText;

	public final int[] valueHolder;

	public final Handler handler;

	public final ActionRunnable saveTask;

	public SeekBarListener(TextView valueText, TextView smallText, TextView largeText, int[] valueHolder, Handler handler, ActionRunnable saveTask) {

		this.valueText = valueText;
		this.smallText = smallText;
		this.largeText = largeText;
		this.valueHolder = valueHolder;
		this.handler = handler;
		this.saveTask = saveTask;
	}

	@Override
	public final void onValueChange(Slider slider, float value, boolean fromUser) {

		// Fractional slider values are truncated, e.g. 17.6 shows as 17.
		int intValue = (int)value;
		valueText.setText(String.valueOf(intValue));

		if (HymnPagerAdapter.mediaType == null) {

			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, and the large text stays 4 sp bigger, so 18
			// gives 18 and 22 sp. Pinch zoom in TouchListener acts under the same null mediaType
			// condition.
			smallText.setTextSize(2, intValue);
			largeText.setTextSize(2, intValue + 4);
		}

		if (fromUser) {

			valueHolder[0] = intValue;
			// Only moves made by the user are saved. Removing the pending save first means a drag
			// schedules a single save, 200 ms after its last change.
			handler.removeCallbacks(saveTask);
			handler.postDelayed(saveTask, 200L);
		}
	}
}
