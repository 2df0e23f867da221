/*
 * First step of linking a phone request: the received zzzy supplies the id token, then
 * linkWithCredential is sent with a PhoneVerificationCallback that reads this object's authManager
 * and listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class LinkCallback implements ApiCallback {
    final AuthManager authManager;
    final PhoneLinkRequest credential;
    final AuthTaskListener listener;

    LinkCallback(AuthManager authManager, PhoneLinkRequest credential, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.credential = credential;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The id token is written into the stored request object before that same object is sent,
        // so the sent request carries it.
        this.credential.setIdToken(((zzzy) obj).RemoteActionCompatParcelizer());
        AuthManager.getApiHelper(this.authManager).linkWithCredential(this.credential, new PhoneVerificationCallback(this, this));
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
