/*
 * Wraps a Bundle as API options, so that two option sets are equal when their bundles hold the
 * same keys mapped to equal values. Both equality and hashing work on bundle contents. The hash
 * sums per-entry values, so key order does not matter.
 */
package com.google.android.gms.auth.api;

import android.os.Bundle;

import com.google.android.gms.common.internal.Objects;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class AuthProxyOptions implements Api.ApiOptions {
    private final Bundle zzb;
    /**
     * Shared instance backed by an empty bundle.
     */
    public static final AuthProxyOptions zza = new AuthProxyOptions(new Bundle());

    public AuthProxyOptions(Bundle zzb) {
        this.zzb = zzb;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AuthProxyOptions)) {
            return false;
        }

        Bundle otherOpts = ((AuthProxyOptions) obj).zzb;
        Bundle thisOpts = this.zzb;

        boolean areEqual;
        // A null bundle equals only another null bundle.
        if (thisOpts != null && otherOpts != null) {
            if (thisOpts.size() != otherOpts.size()) {
                areEqual = false;
            } else {
                Set keys = thisOpts.keySet();

                areEqual = true;
                // Equal sizes plus this containment mean the two key sets are identical.
                if (!keys.containsAll(otherOpts.keySet())) {
                    areEqual = false;
                }

                if (areEqual) {
                    Iterator key = keys.iterator();
                    Object value;
                    Object otherValue;

                    // Returns true once every key matches; for {a:1} versus {a:2} the loop exits
                    // on the mismatch and falls through to false.
                    do {
                        if (!key.hasNext()) {
                            return areEqual;
                        }

                        String key1 = (String) key.next();
                        value = thisOpts.get(key1);
                        otherValue = otherOpts.get(key1);
                    } while (Objects.equal(value, otherValue));

                    areEqual = false;
                }
            }
        } else {
            areEqual = thisOpts == otherOpts;
        }

        return areEqual;
    }

    @Override
    public final int hashCode() {
        if (this.zzb == null) {
            return 0;
        }
        int hash = 0;
        for (String key : this.zzb.keySet()) {
            // Adding the per-entry hashes keeps the total independent of key order, which matches
            // equals.
            hash += Arrays.hashCode(new Object[]{key, this.zzb.get(key)});
        }
        return hash;
    }

    public final Bundle zza() {
        // Hands out a new Bundle built from the held one, so adding or removing mappings in the
        // result leaves this instance unchanged.
        return new Bundle(this.zzb);
    }
}
