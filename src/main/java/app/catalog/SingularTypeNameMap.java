package app.catalog;

import java.util.HashMap;

/**
 * Singular display name per content type key, e.g. "image" to "Imágen".
 */
public final class SingularTypeNameMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
