package mx.cynetia.himnario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A whole number between min and max, shown between a minus and a plus button. Each step that
 * changes the value runs the picker's own click listener, so whoever listens reads getValue()
 * after every change.
 */
public class HorizontalNumberPicker extends LinearLayout {
    public final Button minusButton;
    public final TextView valueText;
    public final Button plusButton;
    public int min = 0;
    public int max = Integer.MAX_VALUE;
    public int value;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new Button(context);
        minusButton.setText("-");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(2);
        plusButton = new Button(context);
        plusButton.setText("+");
        addView(minusButton);
        addView(valueText);
        addView(plusButton);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        valueText.setText(String.valueOf(value));
    }

    /**
     * A step that would leave the range changes nothing and tells no one.
     */
    public final void step(int delta) {
        int next = value + delta;
        if (next < min || next > max) return;
        setValue(next);
        performClick();
    }

    public final int getValue() {
        return value;
    }

    /**
     * Values outside the range are clamped to it.
     */
    public final void setValue(int newValue) {
        value = Math.max(min, Math.min(max, newValue));
        valueText.setText(String.valueOf(value));
    }

    public final void setMin(int newMin) {
        min = newMin;
        if (value < min) setValue(min);
    }

    public final void setMax(int newMax) {
        max = newMax;
        if (value > max) setValue(max);
    }
}
