// Stand-in for Google Mobile Ads (the library is not served): only the members the app calls.
package com.google.android.gms.ads;

public final class LoadAdError {
    public LoadAdError(int code, String message, String domain, Object cause, Object responseInfo) {
    }
}
