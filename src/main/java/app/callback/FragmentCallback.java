package app.callback;

/**
 * A list row's handle back to the fragment that shows the list (target). kind 19 is built by
 * HymnListFragment for its play and report listeners; the hymn rows only act while one is set.
 */
public final class FragmentCallback {
    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
