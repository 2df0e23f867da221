/*
 * Exchanges a TokenResponse2 for a sign-in. Its id token, refresh token and expiry form a Bearer
 * zzzy, which goes with the new-user flag to AuthManager.signInWithToken, and the other optional
 * arguments are left null.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class TokenExchangeCallback implements ApiCallback {
    final AuthManager authManager;
    final AuthTaskListener listener;

    TokenExchangeCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenResponse2 tokenResponse = (TokenResponse2) obj;
        // This object is passed as the last argument, so failures reported to it are mapped the
        // same way as a failure of the exchange itself.
        AuthManager.signInWithToken(this.authManager, new zzzy(tokenResponse.getIdToken(), tokenResponse.getRefreshToken(), Long.valueOf(tokenResponse.getExpiresIn()), "Bearer"), null, null, Boolean.valueOf(tokenResponse.isNewUser()), null, this.listener, this);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
