package themes;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Theme helpers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {}

    /**
     * Colour that the context's theme gives to attr, or defaultColor when the theme does not
     * resolve it.
     */
    public static int resolveColor(int attr, int defaultColor, Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
