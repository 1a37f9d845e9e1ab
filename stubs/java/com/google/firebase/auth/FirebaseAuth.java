package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (not served here): only the members the app calls. Nobody is ever
 * signed in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
