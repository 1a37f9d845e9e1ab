package app.emoji;

import android.os.Build;

/**
 * Device helpers for reports sent to the server.
 */
public final class EmojiInitCallback {

    private EmojiInitCallback() {}

    /**
     * The device model and API level, in the same form as the report e-mail's "Modelo:" line: the
     * maker is left out when the model already starts with it, e.g. "GOOGLE PIXEL, API: 33".
     */
    public static String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();
        String device = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
        return device + ", API: " + Build.VERSION.SDK_INT;
    }
}
