/*
 * Turns an obtained zzzy into an account update that carries the stored email and password. It
 * builds a fresh SetAccountInfoRequest with the id token from RemoteActionCompatParcelizer() and
 * passes it with the zzzy to AuthManager.signInWithRequest.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class SignInRequestCallback implements ApiCallback {
    final AuthManager authManager;
    final String email;
    final String password;
    final AuthTaskListener listener;

    SignInRequestCallback(AuthManager authManager, String email, String password, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.email = email;
        this.password = password;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        zzzy token = (zzzy) obj;
        SetAccountInfoRequest setAccountInfoRequest = new SetAccountInfoRequest();
        setAccountInfoRequest.setIdToken(token.RemoteActionCompatParcelizer());
        setAccountInfoRequest.setEmail(this.email);
        setAccountInfoRequest.setPassword(this.password);
        // This object is also given as the last argument, so any onFailure call made on it maps
        // the string through StatusMapper for the listener.
        AuthManager.signInWithRequest(this.authManager, this.listener, token, setAccountInfoRequest, this);
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
