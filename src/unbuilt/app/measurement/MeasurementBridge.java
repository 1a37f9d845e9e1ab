/*
 * Implements MeasurementApi by forwarding each call to the wrapped zzfb service with its arguments
 * unchanged, returning the service's result where there is one. Each interface method maps to one
 * fixed service method. The names on the two sides differ, so the pairing is found only by reading
 * each body.
 */
package app.measurement;

import app.analytics.MeasurementApi;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzfb;

import java.util.List;
import java.util.Map;

public final class MeasurementBridge implements MeasurementApi
{
    /**
     * Every call goes to this one instance, set once in the constructor.
     */
    public final zzfb service;

    public MeasurementBridge(zzfb service) {
        this.service = service;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        service.zzi(origin, name, params);
    }

    @Override
    public List getConditionalUserProperties(String origin, String prefix) {
        return service.zzn(origin, prefix);
    }

    @Override
    public void zzo(Bundle bundle) {
        service.zzl(bundle);
    }

    @Override
    public Map getUserProperties(String origin, String prefix, boolean includeInternal) {
        return service.zzC(origin, prefix, includeInternal);
    }

    /**
     * Passes its three arguments straight to service.zzm in the same order.
     */
    @Override
    public void clearConditionalUserProperty(String propertyName, String eventName, Bundle eventParams) {
        service.zzm(propertyName, eventName, eventParams);
    }

    @Override
    public void zzm(String value) {
        service.zzu(value);
    }

    @Override
    public void zzn(String value) {
        service.zzv(value);
    }

    @Override
    public int zzr(String value) {
        return service.zzF(value);
    }

    @Override
    public long zzl() {
        return service.zzz();
    }

    @Override
    public String zzj() {
        return service.zzy();
    }

    @Override
    public String zzk() {
        return service.zzx();
    }

    @Override
    public String zzh() {
        return service.zzA();
    }

    @Override
    public String zzi() {
        return service.zzB();
    }

}
