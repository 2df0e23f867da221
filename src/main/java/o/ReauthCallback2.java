/*
 * First step of an account update. The received zzzy supplies the value set through
 * IconCompatParcelizer on the stored zzaay request, which is flagged with
 * RemoteActionCompatParcelizer(true) and sent with setAccountInfo. A ListenerCallback wrapping
 * this object handles the reply, reading its authManager and listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzaay;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class ReauthCallback2 implements ApiCallback {
    final AuthManager authManager;
    final zzaay request;
    final AuthTaskListener listener;

    ReauthCallback2(AuthManager authManager, zzaay request, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.request = request;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        zzzy token = (zzzy) obj;
        this.request.RemoteActionCompatParcelizer(true);
        this.request.IconCompatParcelizer(token.RemoteActionCompatParcelizer());
        AuthManager.getApiHelper(this.authManager).setAccountInfo(this.request, new ListenerCallback(this, this));
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
