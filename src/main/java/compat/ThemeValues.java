package compat;

/**
 * Theme values shared by the app's screens.
 */
public final class ThemeValues {
}
