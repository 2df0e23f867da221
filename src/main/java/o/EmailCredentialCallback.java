/*
 * Completes an email-credential sign-in in two steps. When the first API call yields a zzzy, its
 * RemoteActionCompatParcelizer() value is paired with the stored credential in an
 * EmailCredentialRequest. That request goes to AuthManager.signInWithEmail with the same listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.auth.EmailAuthCredential;

final class EmailCredentialCallback implements ApiCallback {
    final AuthManager authManager;
    final EmailAuthCredential credential;
    final AuthTaskListener listener;

    EmailCredentialCallback(AuthManager authManager, EmailAuthCredential emailAuthCredential, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.credential = emailAuthCredential;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        AuthManager.signInWithEmail(this.authManager, new EmailCredentialRequest(this.credential, ((zzzy) obj).RemoteActionCompatParcelizer()), this.listener);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
