package app.catalog;

import java.util.HashMap;

/**
 * Page range, as "first,last", of each part when an edition is split into parts.
 */
public final class PageRangeMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
