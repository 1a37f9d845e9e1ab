package insets;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Kind 2 pads activityMainRoot by the system bars, since the window no longer fits them itself,
 * and from VANILLA_ICE_CREAM on (where the status bar colour is ignored) paints color behind them.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int color;
    public final int kind;
    public final Activity activity;

    public WindowInsetsListener(int color, int kind, Activity activity) {
        this.color = color;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        if (Build.VERSION.SDK_INT >= 35) {
            v.setBackgroundColor(color);
        }
        return insets;
    }
}
