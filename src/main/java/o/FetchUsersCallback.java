/*
 * Handles a user lookup that yields a zzzp and continues sign-in with the first user it lists. The
 * zzzy token and SetAccountInfoRequest given at construction pass unchanged to
 * AuthManager.finishSignIn, together with the listener and the ErrorCallback. Errors go to the
 * ErrorCallback as raw strings, not as mapped statuses.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzp;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

import java.util.List;

final class FetchUsersCallback implements ApiCallback {
    final AuthManager authManager;
    final ErrorCallback errorCallback;
    final AuthTaskListener listener;
    final zzzy token;
    final SetAccountInfoRequest request;

    FetchUsersCallback(AuthManager authManager, ErrorCallback errorCallback, AuthTaskListener authTaskListener, zzzy token, SetAccountInfoRequest setAccountInfoRequest) {
        this.authManager = authManager;
        this.errorCallback = errorCallback;
        this.listener = authTaskListener;
        this.token = token;
        this.request = setAccountInfoRequest;
    }

    @Override
    public final void onSuccess(Object obj) {
        List users = ((zzzp) obj).IconCompatParcelizer();
        // A null or empty list stops here with the message "No users". finishSignIn runs only when
        // at least one user exists, and any users after the first are ignored.
        if (users == null || users.isEmpty()) {
            this.errorCallback.onError("No users");
            return;
        }
        AuthManager.finishSignIn(this.authManager, this.listener, this.token, (zzzr) users.get(0), this.request, this.errorCallback);
    }

    @Override
    public final void onFailure(String str) {
        this.errorCallback.onError(str);
    }
}
