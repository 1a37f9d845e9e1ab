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

    /**
     * The contact row of the about dialog (SettingsClickListener 5) hands reportEdition and
     * reportHymnNumber to AppUtils.buildReportEmailIntent as its edition and hymn number; both stay
     * unset, so the mail carries the general report text with no hymn section.
     */
    public static String reportEdition;
    public static Integer reportHymnNumber;
}
