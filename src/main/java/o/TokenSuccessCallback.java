/*
 * Turns a TokenResponse into an AuthManager sign-in, and on failure maps the message to a Status
 * and passes it to the listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class TokenSuccessCallback implements ResponseCallback {
    final AuthManager authManager;
    final AuthTaskListener listener;

    TokenSuccessCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenResponse tokenResponse = (TokenResponse) obj;
        // The tokens are wrapped in a zzzy with the expiry as Long and the type "Bearer". This
        // call passes true where ProviderTokenCallback passes false, and there is no MFA branch
        // here.
        AuthManager.signInWithToken(this.authManager, new zzzy(tokenResponse.getAccessToken(), tokenResponse.getRefreshToken(), Long.valueOf(tokenResponse.getExpiresIn()), "Bearer"), null, null, Boolean.valueOf(true), null, this.listener, this);
    }

    @Override
    public final void onFailure(String message) {
        this.listener.onError(StatusMapper.toStatus(message));
    }
}
