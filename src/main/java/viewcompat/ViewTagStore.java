package viewcompat;

import java.util.WeakHashMap;

/**
 * Per-view values kept without holding the views alive.
 */
public final class ViewTagStore {
    public static final WeakHashMap tagMap = new WeakHashMap();
}
