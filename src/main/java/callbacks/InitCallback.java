package callbacks;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Kind 18 listens to the security provider update MainActivity starts: both outcomes are ignored,
 * the app runs with whatever provider the device has.
 */
public final class InitCallback implements ProviderInstaller.ProviderInstallListener {
    public final int kind;

    public InitCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    }
}
