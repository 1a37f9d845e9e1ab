package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's per-provider user data (not served here): only the members the app
 * calls.
 */
public interface UserInfo {
    String getUid();

    String getProviderId();
}
