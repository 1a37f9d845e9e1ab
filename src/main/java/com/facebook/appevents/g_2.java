package com.facebook.appevents;

import app.player.AdManager;

/**
 * The app's refresh helper: run when the home screen resumes and after the server configuration
 * is read, it loads the banner again unless one is already shown.
 */
public final class g_2 {

    public static void t() {
        AdManager.refreshAds();
    }
}
