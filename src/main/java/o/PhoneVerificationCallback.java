/*
 * Handles the response to a phone link request and chooses between two outcomes by whether the
 * response carries an SMS code. Without one, a Bearer zzzy is built from its tokens and sign-in
 * continues through AuthManager.signInWithToken with "phone" as an argument. With one, the
 * listener gets an error together with a credential.
 */
package o;

import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.auth.PhoneAuthCredential;

final class PhoneVerificationCallback implements ApiCallback {
    final LinkCallback linkCallback;
    final ApiCallback callback;

    PhoneVerificationCallback(LinkCallback linkCallback, ApiCallback callback) {
        this.linkCallback = linkCallback;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenResponse2 tokenResponse = (TokenResponse2) obj;
        // TextUtils.isEmpty treats null and "" alike, so either one means there is no SMS code and
        // the token path is taken.
        if (TextUtils.isEmpty(tokenResponse.getSmsCode())) {
            zzzy token = new zzzy(tokenResponse.getIdToken(), tokenResponse.getRefreshToken(), Long.valueOf(tokenResponse.getExpiresIn()), "Bearer");
            // The wrapped callback, which is the LinkCallback in the shown chain, is handed on as
            // signInWithToken's last argument.
            AuthManager.signInWithToken(this.linkCallback.authManager, token, null, "phone", Boolean.valueOf(tokenResponse.isNewUser()), null, this.linkCallback.listener, this.callback);
            return;
        }
        // Report status 17025 together with a phone credential built from the response.
        this.linkCallback.listener.onError(new Status(17025), PhoneAuthCredential.MediaBrowserCompat$CustomActionResultReceiver(tokenResponse.getVerificationId(), tokenResponse.getSmsCode()));
    }

    @Override
    public final void onFailure(String str) {
        // Failures are forwarded to the wrapped callback; a LinkCallback maps them to a Status for
        // the listener.
        this.callback.onFailure(str);
    }
}
