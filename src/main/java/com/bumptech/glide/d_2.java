package com.bumptech.glide;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * The app's own preference helper (its shrunk name places it in this package): reads and writes the
 * settings kept in the "titanium" SharedPreferences file.
 */
public final class d_2 {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
	}

	/** Theme chosen in settings (PREF-UIMODE); -1 is "Auto". */
	public static int getUiMode(Context context) {
		return prefs(context).getInt("PREF-UIMODE", -1);
	}

	/** Lyrics text size in sp. */
	public static int getTextSize(Context context) {
		return prefs(context).getInt("PREF-TEXT-SIZE", 18);
	}

	/** Stores the lyrics text size in sp. */
	public static void setTextSize(Context context, int size) {
		prefs(context).edit().putInt("PREF-TEXT-SIZE", size).apply();
	}

	/** Repeat mode of the player: "OFF", "ON" (whole list) or "ONE". */
	public static String getRepeatMode(Context context) {
		return prefs(context).getString("PREF-REPEAT", "OFF");
	}

	public static void setRepeatMode(Context context, String repeatMode) {
		prefs(context).edit().putString("PREF-REPEAT", repeatMode).apply();
	}

	/** Whether the player shuffles the queue. */
	public static Boolean getShuffle(Context context) {
		return prefs(context).getBoolean("PREF-SHUFFLE", false);
	}

	public static void setShuffle(Context context, Boolean shuffle) {
		prefs(context).edit().putBoolean("PREF-SHUFFLE", shuffle).apply();
	}

	/** Pause on phone calls (PREF-PAUSE-CALL): -1 unset, 0 off, 1 on. */
	public static void setPauseOnCall(int pauseOnCall) {
		prefs(AppUtils.getActiveContext()).edit().putInt("PREF-PAUSE-CALL", pauseOnCall).apply();
	}

	/** Whether downloaded music goes to the app's cache folder (PREF-DOWNLOAD-MUSIC-CACHE). */
	public static void setDownloadToCache(boolean toCache) {
		prefs(AppUtils.getActiveContext()).edit().putBoolean("PREF-DOWNLOAD-MUSIC-CACHE", toCache).apply();
	}

	/** Last content type shown for a hymn (hymnType); null clears it. */
	public static void setHymnType(Context context, String hymnType) {
		prefs(context).edit().putString("hymnType", hymnType).apply();
	}

	/** Active subscription SKU (APP-SUBSCRIPTION-SKU); null removes it, so the app counts as unsubscribed. */
	public static void u(Context context, String sku) {
		if (sku == null) {
			prefs(context).edit().remove("APP-SUBSCRIPTION-SKU").apply();
		} else {
			prefs(context).edit().putString("APP-SUBSCRIPTION-SKU", sku).apply();
		}
	}

	/** Signed-in user as JSON (PREF-USER). */
	public static void setUser(Context context, String userJson) {
		prefs(context).edit().putString("PREF-USER", userJson).apply();
	}
}
