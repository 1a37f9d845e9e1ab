package app.catalog;

import java.util.HashMap;

/**
 * Plural display name per content type key, e.g. "pistas" to "Pistas".
 */
public final class PluralTypeNameMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
