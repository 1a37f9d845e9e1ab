/*
 * Empty API options singleton whose equality and hash ignore state, so every NoOptions instance
 * counts as equal.
 */
package auth.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {
    public static final auth.signin.NoOptions INSTANCE = new auth.signin.NoOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof auth.signin.NoOptions)) {
            return false;
        }
        auth.signin.NoOptions noOptions = (auth.signin.NoOptions) obj;
        noOptions.getClass();
        // Every compared value is a null constant, so this is true for any NoOptions argument.
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.FALSE;
        // Hashes a fixed array, so every instance returns the same value, consistent with equals.
        return Arrays.hashCode(new Object[]{bool, bool, (Object) null, bool, bool, (Object) null, (Object) null, (Object) null, (Object) null});
    }
}
