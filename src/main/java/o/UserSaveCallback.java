/*
 * Forwards a successful result, cast to zzzy, to the listener's onSuccess, and forwards a failure
 * string to onError as a Status built by StatusMapper.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class UserSaveCallback implements ApiCallback {
    final AuthTaskListener listener;

    UserSaveCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.listener.onSuccess((zzzy) obj);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
