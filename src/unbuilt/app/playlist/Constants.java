package app.playlist;

/**
 * Shared search settings.
 */
public final class Constants {

    private Constants() {}

    /**
     * The book the search screen filters by when it has no remembered query: "2009", "1962", or
     * null for both books.
     */
    public static String selectedVersion;
}
