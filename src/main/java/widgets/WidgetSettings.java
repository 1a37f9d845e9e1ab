package widgets;

/**
 * Display mode of the app's widgets; 0 until set.
 */
public final class WidgetSettings {
    public static int mode;
}
