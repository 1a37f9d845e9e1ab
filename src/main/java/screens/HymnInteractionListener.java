package screens;

/**
 * Implemented by the activity that hosts the hymn screens (HymnPagerFragment and its pager
 * adapter); they refuse to attach to any other context and hand events to MainActivity.
 */
public interface HymnInteractionListener {
}
