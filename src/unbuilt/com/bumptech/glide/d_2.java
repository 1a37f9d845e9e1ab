package com.bumptech.glide;

import android.content.Context;

/**
 * Not Glide: the app's preference helper, left in this package under its shrunk name. All values
 * live in the "titanium" preferences. Only the members the player and billing code call are here;
 * the other helpers add theirs.
 */
public abstract class d_2 {

    /**
     * Repeat mode of the player: "OFF", "ON" (whole list) or "ONE" (same hymn); "OFF" when unset.
     */
    public static String k(Context context) {
        return context.getSharedPreferences("titanium", 0).getString("PREF-REPEAT", "OFF");
    }

    /**
     * Whether the player shuffles the list; false when unset.
     */
    public static Boolean l(Context context) {
        return context.getSharedPreferences("titanium", 0).getBoolean("PREF-SHUFFLE", false);
    }

    /**
     * Saves the SKU of the active subscription under "APP-SUBSCRIPTION-SKU"; null removes it, so
     * the app counts as unsubscribed.
     */
    public static void u(Context context, String sku) {
        if (sku == null) {
            context.getSharedPreferences("titanium", 0).edit().remove("APP-SUBSCRIPTION-SKU").apply();
        } else {
            context.getSharedPreferences("titanium", 0).edit().putString("APP-SUBSCRIPTION-SKU", sku).apply();
        }
    }
}
