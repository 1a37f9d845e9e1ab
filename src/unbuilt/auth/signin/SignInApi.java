/*
 * The static initializer creates shared sign-in options and the API object registered under the
 * name "SignIn.API" with a fresh h_2 builder.
 */
package auth.signin;

import app.parcel.SignInOptions;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.h_2;
import com.google.android.gms.common.api.i;

public abstract class SignInApi {
    public static final i signInApi;
    public static final SignInOptions signInOptions;
    
    static {
    	h_2 builder = new h_2();
    	signInOptions = new SignInOptions(2);
    	
        new Scope(1, "profile");
        new Scope(1, "email");
        
        signInApi = new i("SignIn.API", signInOptions, builder);
    }
}
