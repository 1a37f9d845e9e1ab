/*
 * Static holder for the consent information object and a flag set once the consent form is
 * dismissed.
 */
package app.player;

import com.google.android.ump.ConsentInformation;

public abstract class ConsentState {

    public static ConsentInformation consentInfo;
    public static boolean formDismissed;
}
