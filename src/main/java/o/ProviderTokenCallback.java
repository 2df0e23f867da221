/*
 * Handles a TokenResponseInfo for AuthManager. On success it either reports an MFA-pending result
 * straight to the listener or signs in with the returned tokens. On failure it maps the message to
 * a Status and passes it to the listener's onError.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zztm;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class ProviderTokenCallback implements ResponseCallback {
    final AuthManager authManager;
    final AuthTaskListener listener;

    ProviderTokenCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenResponseInfo tokenResponseInfo = (TokenResponseInfo) obj;
        // When MFA is required, no sign-in call is made; the listener gets a zztm holding the
        // pending credential, the enrollment id, and null.
        if (tokenResponseInfo.isMfaRequired()) {
            this.listener.onSuccess(new zztm(tokenResponseInfo.getMfaPendingCredential(), tokenResponseInfo.getMfaEnrollmentId(), null));
        } else {
            // The tokens are wrapped in a zzzy with the expiry boxed as Long and the type
            // "Bearer". This call passes false where TokenSuccessCallback passes true, and passes
            // this callback as the last argument.
            AuthManager.signInWithToken(this.authManager, new zzzy(tokenResponseInfo.getAccessToken(), tokenResponseInfo.getRefreshToken(), Long.valueOf(tokenResponseInfo.getExpiresIn()), "Bearer"), null, null, Boolean.valueOf(false), null, this.listener, this);
        }
    }

    @Override
    public final void onFailure(String message) {
        this.listener.onError(StatusMapper.toStatus(message));
    }
}
