/*
 * Single-method callback that is handed a zzzy value together with a FirebaseUser.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.auth.FirebaseUser;

public interface SignInCallback {
    void onSignIn(zzzy authData, FirebaseUser firebaseUser);
}
