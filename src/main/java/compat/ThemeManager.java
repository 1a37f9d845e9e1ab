package compat;

/**
 * Holds the default theme values.
 */
public final class ThemeManager {
    public static final ThemeValues defaultValues = new ThemeValues();
}
