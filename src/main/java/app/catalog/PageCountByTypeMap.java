package app.catalog;

import java.util.HashMap;

/**
 * Number of pages per type and edition.
 */
public final class PageCountByTypeMap extends HashMap<String, Integer> {
    private static final long serialVersionUID = 1L;
}
