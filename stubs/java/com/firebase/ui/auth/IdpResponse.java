package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's sign-in result (not served here): only the members the app calls.
 */
public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return null;
    }
}
