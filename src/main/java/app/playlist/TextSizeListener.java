package app.playlist;

import android.widget.TextView;

import app.util.AppUtils;

import com.bumptech.glide.d_2;
import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.widget.HorizontalNumberPicker;

public final class TextSizeListener implements Slider.OnChangeListener {
	public final HorizontalNumberPicker picker;
	public final TextView label;

	public TextSizeListener(HorizontalNumberPicker picker, TextView label) {
		// Only acts when the flag is set. The float is truncated, so 18.7 becomes 18 for the
		// picker, the label and d_2.setTextSize alike.
		this.picker = picker;
		this.label = label;
	}

	@Override
	public final void onValueChange(Slider slider, float f, boolean b) {
		if (b) {
			int i = (int) f;
			picker.setValue(i);
			label.setTextSize(i);
			d_2.setTextSize(AppUtils.getActiveContext(), i);
		}
	}
}
