/*
 * Declares ten request operations, each taking its own request body plus a ResultCallback5 for the
 * result. Nothing here fixes the transport or the thread that calls back; concrete subclasses
 * decide both. process alone takes a type from the Firebase Auth internal package rather than a
 * request class from this package. Every method is abstract, so a subclass must supply all ten.
 */
package o;

public abstract class TypeHandler {

    public abstract void authCredential(final AuthCredential2 authCredential,
            final ResultCallback5 ResultCallback5);

    public abstract void emailCredential(final EmailCredentialRequest emailCredential,
            final ResultCallback5 ResultCallback5);

    public abstract void idToken(final IdTokenRequestBody idTokenRequestBody,
            final ResultCallback5 ResultCallback5);

    public abstract void identifier(final IdentifierRequestBody identifierRequestBody,
            final ResultCallback5 ResultCallback5);

    public abstract void image(final ImageRequest imageRequest,
            final ResultCallback5 ResultCallback5);

    public abstract void order(final OrderRequest orderRequest,
            final ResultCallback5 ResultCallback5);

    public abstract void process(final com.google.android.gms.internal.firebase_auth_api.zzaay request,
            final ResultCallback5 ResultCallback5);

    public abstract void refreshToken(final RefreshTokenRequestBody refreshTokenRequestBody,
            final ResultCallback5 ResultCallback5);

    public abstract void setAccountInfo(final SetAccountInfoRequest request, final ResultCallback5 callback);

    public abstract void signIn(final SignInRequest signInRequest,
            final ResultCallback5 ResultCallback5);

}
