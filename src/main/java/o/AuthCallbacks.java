/*
 * Callback interface through which results of auth requests are delivered, with one method per
 * response kind plus separate error and completion signals.
 */
package o;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzaaj;
import com.google.android.gms.internal.firebase_auth_api.zztk;
import com.google.android.gms.internal.firebase_auth_api.zztm;
import com.google.android.gms.internal.firebase_auth_api.zzzd;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthCallbacks {
    void onComplete();

    void onError(Status status);

    void onIdTokenResult(zzaaj response);

    /**
     * This overload carries both the request and its response; the overload below carries the
     * request alone.
     */
    void onPhoneRequest(zzzy request, zzzr response);

    void onPhoneRequest(zzzy request);

    void onSuccess(zzzd result);

    void onTokenResponse(zztk response);

    void onUserInfo(zztm info);

    void onVerificationCompleted(Status status, PhoneAuthCredential phoneAuthCredential);
}
