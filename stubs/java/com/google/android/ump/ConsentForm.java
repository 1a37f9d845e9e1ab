// Stand-in for the User Messaging Platform (the library is not served): only the members the app
// calls.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
