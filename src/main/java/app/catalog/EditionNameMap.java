/*
 * A named HashMap type from edition keys to display names.
 */
package app.catalog;

import java.util.HashMap;

public final class EditionNameMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
