/*
 * Handles an IdpResponse that may carry an error even in a successful reply. On error, the
 * listener gets a zztm built from the response's code and message. Otherwise, a Bearer zzzy built
 * from its tokens and expiry goes with the new-user flag to AuthManager.signInWithToken.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zztm;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class TokenResultCallback implements ApiCallback {
    final AuthManager authManager;
    final AuthTaskListener listener;

    TokenResultCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        IdpResponse idpResponse = (IdpResponse) obj;
        // A reply can reach onSuccess and still report an error, so hasError is checked first and
        // signInWithToken is skipped in that case.
        if (idpResponse.hasError()) {
            this.listener.onError(new zztm(idpResponse.getErrorCode(), idpResponse.getErrorMessage(), null));
        } else {
            AuthManager.signInWithToken(this.authManager, new zzzy(idpResponse.getIdToken(), idpResponse.getRefreshToken(), Long.valueOf(idpResponse.getExpiresIn()), "Bearer"), null, null, Boolean.valueOf(idpResponse.isNewUser()), null, this.listener, this);
        }
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
