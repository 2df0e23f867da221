/*
 * Passes a successful result, cast to zzzd, to the listener's onUserReloaded, and passes a failure
 * string to onError after StatusMapper converts it to a Status.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzd;

final class UserReloadCallback implements ApiCallback {
    final AuthTaskListener listener;

    UserReloadCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.listener.onUserReloaded((zzzd) obj);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
