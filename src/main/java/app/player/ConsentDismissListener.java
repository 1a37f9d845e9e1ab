/*
 * When the consent form closes, with or without an error, it records the dismissal in ConsentState
 * and asks AdManager to refresh the ads.
 */
package app.player;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public void onConsentFormDismissed(FormError formError) {
        // Consent form was dismissed.
        ConsentState.formDismissed = true;
        AdManager.refreshAds();
    }
}
