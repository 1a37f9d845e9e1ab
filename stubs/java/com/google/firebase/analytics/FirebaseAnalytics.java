// Stand-in for Firebase Analytics (the library is not served): only the members the app calls.
// Events are dropped.
package com.google.firebase.analytics;

import android.os.Bundle;

public final class FirebaseAnalytics {
    public void logEvent(String name, Bundle params) {
    }
}
