/*
 * Google Play services Result that pairs a sign-in account with the Status given at construction;
 * both are final and returned as given.
 */
package o;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SignInResultImpl implements Result {
    private final GoogleSignInAccount account;
    private final Status status;

    public SignInResultImpl(GoogleSignInAccount goo, Status status) {
        this.account = goo;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
