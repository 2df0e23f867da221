/*
 * Auth operation for phone-number sign-in. start records a pending request tied to the task
 * source, then hands the wrapped credential request and this operation's key to the operation
 * callback. execute builds a result from the operation's auth and user fields, passes it to the
 * sign-in callback, and completes with it.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzsu;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzr;
import com.google.firebase.auth.internal.zzx;

final class PhoneSignInOperation extends AuthOperation {
    private final zzsu request;

    public PhoneSignInOperation(PhoneAuthCredential phoneAuthCredential, String str) {
        super(2);
        // A null credential fails here, before the request object is built.
        Preconditions.checkNotNull(phoneAuthCredential);
        this.request = new zzsu(phoneAuthCredential, str);
    }

    @Override
    public final void execute() {
        zzx result = AuthRequestFactory.buildAuthResult(this.auth, this.user);
        ((SignInCallback) this.callback).onSuccess(this.listener, result);
        complete(new zzr(result));
    }

    @Override
    public final void start(TaskCompletionSource2 taskSource, OperationCallback operationCallback) {
        this.pendingRequest = new PendingRequest(this, taskSource);
        operationCallback.onOperation(this.request, this.operationKey);
    }

    @Override
    public final String getOperationName() {
        return "signInWithPhoneNumber";
    }
}
