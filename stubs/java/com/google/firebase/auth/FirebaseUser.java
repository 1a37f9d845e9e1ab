package com.google.firebase.auth;

import java.util.List;

/**
 * Stand-in for Firebase Auth's signed-in user (not served here): only the members the app calls.
 */
public abstract class FirebaseUser implements UserInfo {
    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract List<? extends UserInfo> getProviderData();
}
