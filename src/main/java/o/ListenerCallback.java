/*
 * Receives the SignInResponse of the setAccountInfo call that ReauthCallback2 starts and forwards
 * it, with that callback's AuthManager and listener, to AuthManager.handleSignInResponse. Failures
 * go back to the wrapped ApiCallback.
 */
package o;

final class ListenerCallback implements ApiCallback {
    final ReauthCallback2 reauthCallback;
    final ApiCallback callback;

    ListenerCallback(ReauthCallback2 reauthCallback, ApiCallback callback) {
        this.reauthCallback = reauthCallback;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        SignInResponse signInResponse = (SignInResponse) obj;
        AuthManager.handleSignInResponse(this.reauthCallback.authManager, signInResponse, this.reauthCallback.listener, this.callback);
    }

    @Override
    public final void onFailure(String str) {
        this.callback.onFailure(str);
    }
}
