package app.playlist;

/**
 * Static values the settings screens share. The contact row of the about dialog
 * (SettingsClickListener 5) hands supportEmail and emailSubject to AppUtils.buildReportEmailIntent
 * as its edition and hymn number; both stay unset, so the mail carries the general report text
 * with no hymn section.
 */
public final class Constants {
    public static String supportEmail;
    public static Integer emailSubject;
}
