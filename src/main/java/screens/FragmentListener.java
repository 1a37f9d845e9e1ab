package screens;

/**
 * Implemented by the activity that hosts PlayerFragment, which refuses to attach to any other
 * context and later casts it to MainActivity.
 */
public interface FragmentListener {
}
