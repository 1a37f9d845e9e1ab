// Stand-in for the User Messaging Platform (the library is not served): only the members the app
// calls. Consent is not required: the update request succeeds and no form is shown, so the
// dismissed listener is called at once with no error, as the real library does in that case.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return (activity, params, successListener, failureListener) ->
                new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
