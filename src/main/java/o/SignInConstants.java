/*
 * Holds the sign-in Api definitions, their client keys and builders, and two OAuth scopes. All of
 * them are created once in the static block. API pairs SignInClientFactory with a SignInClientImpl
 * key, and INTERNAL_API pairs InternalSignInClientFactory with a SignInClient key.
 */
package o;

import com.google.android.gms.common.api.Scope;

public final class SignInConstants
{
    public static final Api.ClientKey CLIENT_KEY;
    public static final Api.ClientKey INTERNAL_CLIENT_KEY;
    public static final Api.ClientBuilder CLIENT_BUILDER;
    static final Api.ClientBuilder INTERNAL_CLIENT_BUILDER;
    public static final Api API;
    public static final Api INTERNAL_API;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    
    static {
        CLIENT_KEY = new Api.ClientKey<SignInClientImpl>();
        INTERNAL_CLIENT_KEY = new Api.ClientKey<SignInClient>();
        CLIENT_BUILDER = new SignInClientFactory();
        INTERNAL_CLIENT_BUILDER = new InternalSignInClientFactory();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        // These two Api objects read the key and builder fields, so they must be built after them;
        // moved earlier, they would receive null.
        API = new Api<AccountPolicy>("SignIn.API", SignInConstants.CLIENT_BUILDER, SignInConstants.CLIENT_KEY);
        INTERNAL_API = new Api<Object>("SignIn.INTERNAL_API", SignInConstants.INTERNAL_CLIENT_BUILDER, SignInConstants.INTERNAL_CLIENT_KEY);
    }
}
