package auth.signin;

import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.internal.t_2;

import java.util.Arrays;

public final class NoOptions implements e_2 {
    /**
     * Shared instance; with no fields, any two NoOptions are interchangeable.
     */
    public static final NoOptions INSTANCE = new NoOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NoOptions)) {
            return false;
        }
        NoOptions noOptions = (NoOptions) obj;
        noOptions.getClass();
        return t_2.l(null, null) && t_2.l(null, null) && t_2.l(null, null) && t_2.l(null, null) && t_2.l(null, null);
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.FALSE;
        return Arrays.hashCode(new Object[]{bool, bool, (Object) null, bool, bool, (Object) null, (Object) null, (Object) null, (Object) null});
    }
}
