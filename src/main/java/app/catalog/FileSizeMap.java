/*
 * A named HashMap type from edition-plus-type keys to size labels.
 */
package app.catalog;

import java.util.HashMap;

public final class FileSizeMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
