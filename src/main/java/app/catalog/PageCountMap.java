/*
 * A named HashMap type from edition keys to page counts.
 */
package app.catalog;

import java.util.HashMap;

public final class PageCountMap extends HashMap<String, Integer> {
	private static final long serialVersionUID = 1L;
}
