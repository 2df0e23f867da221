/*
 * Builds authentication operations and runs them through the runRequest method inherited from
 * RequestRunner, returning its PendingTask. Each public method follows the same order: it
 * constructs one AuthOperation subclass from the arguments, calls initialize with the FirebaseApp,
 * and then optionally calls setUser, setCallback and setUserCallback. Only the link and phone
 * methods do any extra work first: a duplicate check, a choice of operation by credential type, or
 * CacheHolder.clear. The static createFirebaseUser turns a zzzr response into a zzx.
 */
package o;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzaae;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzt;
import com.google.firebase.auth.internal.zzx;
import com.google.firebase.auth.internal.zzz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class AuthRequestFactory extends RequestRunner {
    /**
     * Fills the inherited operationCallback and executor fields; the cached thread pool starts
     * threads on demand and reuses idle ones.
     */
    public AuthRequestFactory(FirebaseApp firebaseApp) {
        operationCallback = new OperationCallback(firebaseApp);
        executor = Executors.newCachedThreadPool();
    }

    /**
     * The entry list starts with a zzt built from the whole response and the string "firebase",
     * followed by one zzt per element of the response's list; a null or empty list leaves only
     * that first entry. For example, a response whose list holds two elements gives a zzx with
     * three zzt entries.
     */
    static zzx createFirebaseUser(FirebaseApp firebaseApp, zzzr response) {
        Pp.RemoteActionCompatParcelizer(firebaseApp);
        Pp.RemoteActionCompatParcelizer(response);
        List arrayList = new ArrayList();
        arrayList.add(new zzt(response, "firebase"));
        List providers = response.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver();
        if (providers != null && !providers.isEmpty()) {
            for (int i = 0; i < providers.size(); i++) {
                // Each element is cast to zzaae, so an element of any other type throws
                // ClassCastException here.
                arrayList.add(new zzt((zzaae) providers.get(i)));
            }
        }
        // The zzx is built with the complete entry list, and the setters below then copy more
        // fields out of the same response.
        zzx user = new zzx(firebaseApp, arrayList);
        user.IconCompatParcelizer(new zzz(response.read(), response.write()));
        user.write(response.RatingCompat());
        user.RemoteActionCompatParcelizer(response.MediaBrowserCompat$CustomActionResultReceiver());
        // The raw value from MediaDescriptionCompat is converted by AuthUtils.toTimestamp before
        // it is stored on the user.
        user.read(AuthUtils.toTimestamp(response.MediaDescriptionCompat()));
        return user;
    }

    /**
     * No user and no callback are attached; the operation receives only the app before it runs.
     */
    public final PendingTask sendSignInLink(FirebaseApp firebaseApp, ActionCodeSettings actionCodeSettings, String email) {
        AuthOperation sendSignInLinkOperation = new SendSignInLinkOperation(email, actionCodeSettings);
        sendSignInLinkOperation.initialize(firebaseApp);
        return runRequest(sendSignInLinkOperation);
    }

    /**
     * Sign-in methods set only the general callback because no existing FirebaseUser is involved.
     * The reauthenticate, link and update methods below also call setUser and setUserCallback.
     */
    public final PendingTask signInWithCredential(FirebaseApp firebaseApp, AuthCredential authCredential, String tenantId, SignInCallback callback) {
        AuthOperation signInWithCredentialOperation = new SignInWithCredentialOperation(authCredential, tenantId);
        signInWithCredentialOperation.initialize(firebaseApp);
        signInWithCredentialOperation.setCallback(callback);
        return runRequest(signInWithCredentialOperation);
    }

    public final PendingTask signInWithIdp(FirebaseApp firebaseApp, String s, String s2, String s3, SignInCallback callback) {
        AuthOperation signInWithIdpOperation = new SignInWithIdpOperation(s, s2, s3);
        signInWithIdpOperation.initialize(firebaseApp);
        signInWithIdpOperation.setCallback(callback);
        return runRequest(signInWithIdpOperation);
    }

    /**
     * The same UserCallback is passed to both setCallback and setUserCallback, so it must be
     * acceptable as the parameter type of each.
     */
    public final PendingTask reauthenticateWithCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, AuthCredential authCredential, String tenantId, UserCallback callback) {
        AuthOperation reauthenticateWithCredentialOperation = new ReauthenticateWithCredentialOperation(authCredential, tenantId);
        reauthenticateWithCredentialOperation.initialize(firebaseApp);
        reauthenticateWithCredentialOperation.setUser(firebaseUser);
        reauthenticateWithCredentialOperation.setCallback(callback);
        reauthenticateWithCredentialOperation.setUserCallback(callback);
        return runRequest(reauthenticateWithCredentialOperation);
    }

    /**
     * Picks the link operation from the credential's runtime type. For an EmailAuthCredential, a
     * false result from MediaBrowserCompat$SearchResultReceiver leads to
     * LinkWithEmailLinkOperation and a true result leads to LinkWithEmailCredentialOperation. A
     * PhoneAuthCredential clears CacheHolder first and uses LinkWithPhoneCredentialOperation, and
     * any other credential goes to LinkWithCredentialOperation.
     */
    public final PendingTask linkWithCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, AuthCredential authCredential, UserCallback callback) {
        AuthOperation linkWithPhoneCredentialOperation;
        Pp.RemoteActionCompatParcelizer(firebaseApp);
        Pp.RemoteActionCompatParcelizer(authCredential);
        Pp.RemoteActionCompatParcelizer(firebaseUser);
        Pp.RemoteActionCompatParcelizer(callback);
        // The check runs before any operation is built, so a match returns an already failed task
        // and runRequest is never called. A null list skips the check.
        List linkedEntries = firebaseUser.PlaybackStateCompat();
        // Already present for this user: fail with status 17015.
        if (linkedEntries != null && linkedEntries.contains(authCredential.IconCompatParcelizer())) {
            return TaskUtils.failedTask(StatusExceptionMapper.toException(new Status(17015)));
        }
        if (authCredential instanceof EmailAuthCredential) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
            if (!emailAuthCredential.MediaBrowserCompat$SearchResultReceiver()) {
                linkWithPhoneCredentialOperation = new LinkWithEmailLinkOperation(emailAuthCredential);
                linkWithPhoneCredentialOperation.initialize(firebaseApp);
                linkWithPhoneCredentialOperation.setUser(firebaseUser);
                linkWithPhoneCredentialOperation.setCallback(callback);
                linkWithPhoneCredentialOperation.setUserCallback(callback);
                return runRequest(linkWithPhoneCredentialOperation);
            }
            linkWithPhoneCredentialOperation = new LinkWithEmailCredentialOperation(emailAuthCredential);
            linkWithPhoneCredentialOperation.initialize(firebaseApp);
            linkWithPhoneCredentialOperation.setUser(firebaseUser);
            linkWithPhoneCredentialOperation.setCallback(callback);
            linkWithPhoneCredentialOperation.setUserCallback(callback);
            return runRequest(linkWithPhoneCredentialOperation);
        } else if (authCredential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) authCredential;
            // CacheHolder.clear runs before the operation is built, the same order used by
            // signInWithPhoneCredential and reauthenticateWithPhoneCredential.
            CacheHolder.clear();
            linkWithPhoneCredentialOperation = new LinkWithPhoneCredentialOperation(phoneAuthCredential);
            linkWithPhoneCredentialOperation.initialize(firebaseApp);
            linkWithPhoneCredentialOperation.setUser(firebaseUser);
            linkWithPhoneCredentialOperation.setCallback(callback);
            linkWithPhoneCredentialOperation.setUserCallback(callback);
            return runRequest(linkWithPhoneCredentialOperation);
        } else {
            Pp.RemoteActionCompatParcelizer(firebaseApp);
            Pp.RemoteActionCompatParcelizer(authCredential);
            Pp.RemoteActionCompatParcelizer(firebaseUser);
            Pp.RemoteActionCompatParcelizer(callback);
            AuthOperation linkWithCredentialOperation = new LinkWithCredentialOperation(authCredential);
            linkWithCredentialOperation.initialize(firebaseApp);
            linkWithCredentialOperation.setUser(firebaseUser);
            linkWithCredentialOperation.setCallback(callback);
            linkWithCredentialOperation.setUserCallback(callback);
            return runRequest(linkWithCredentialOperation);
        }
    }

    /**
     * write(1) is called on the supplied settings before they are handed on, so a null
     * actionCodeSettings throws NullPointerException here. The literal "sendPasswordResetEmail" is
     * passed to the operation as its fourth constructor argument.
     */
    public final PendingTask sendPasswordResetEmail(FirebaseApp firebaseApp, String email, ActionCodeSettings actionCodeSettings, String tenantId) {
        actionCodeSettings.write(1);
        AuthOperation sendPasswordResetEmailOperation = new SendPasswordResetEmailOperation(email, actionCodeSettings, tenantId, "sendPasswordResetEmail");
        sendPasswordResetEmailOperation.initialize(firebaseApp);
        return runRequest(sendPasswordResetEmailOperation);
    }

    /**
     * The email credential goes to SignInWithEmailCredentialOperation as given. Unlike
     * linkWithCredential, no flag on it is checked to choose between operations.
     */
    public final PendingTask signInWithEmailCredential(FirebaseApp firebaseApp, EmailAuthCredential emailAuthCredential, SignInCallback callback) {
        AuthOperation signInWithEmailCredentialOperation = new SignInWithEmailCredentialOperation(emailAuthCredential);
        signInWithEmailCredentialOperation.initialize(firebaseApp);
        signInWithEmailCredentialOperation.setCallback(callback);
        return runRequest(signInWithEmailCredentialOperation);
    }

    public final PendingTask reauthenticateWithEmailCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, EmailAuthCredential emailAuthCredential, UserCallback callback) {
        AuthOperation reauthenticateWithEmailCredentialOperation = new ReauthenticateWithEmailCredentialOperation(emailAuthCredential);
        reauthenticateWithEmailCredentialOperation.initialize(firebaseApp);
        reauthenticateWithEmailCredentialOperation.setUser(firebaseUser);
        reauthenticateWithEmailCredentialOperation.setCallback(callback);
        reauthenticateWithEmailCredentialOperation.setUserCallback(callback);
        return runRequest(reauthenticateWithEmailCredentialOperation);
    }

    /**
     * CacheHolder is cleared before the operation is built, and tenantId is passed to the
     * constructor together with the credential.
     */
    public final PendingTask signInWithPhoneCredential(FirebaseApp firebaseApp, PhoneAuthCredential phoneAuthCredential, String tenantId, SignInCallback callback) {
        CacheHolder.clear();
        AuthOperation phoneSignInOperation = new PhoneSignInOperation(phoneAuthCredential, tenantId);
        phoneSignInOperation.initialize(firebaseApp);
        phoneSignInOperation.setCallback(callback);
        return runRequest(phoneSignInOperation);
    }

    /**
     * Matches signInWithPhoneCredential but also attaches the existing user and the same callback
     * as a user callback.
     */
    public final PendingTask reauthenticateWithPhoneCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, PhoneAuthCredential phoneAuthCredential, String tenantId, UserCallback callback) {
        CacheHolder.clear();
        AuthOperation reauthenticatePhoneCredentialOperation = new ReauthenticatePhoneCredentialOperation(phoneAuthCredential, tenantId);
        reauthenticatePhoneCredentialOperation.initialize(firebaseApp);
        reauthenticatePhoneCredentialOperation.setUser(firebaseUser);
        reauthenticatePhoneCredentialOperation.setCallback(callback);
        reauthenticatePhoneCredentialOperation.setUserCallback(callback);
        return runRequest(reauthenticatePhoneCredentialOperation);
    }

    /**
     * The three strings are passed to UpdateProfileOperation in the order received.
     */
    public final PendingTask updateProfile(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String s, String s2, String s3, UserCallback callback) {
        AuthOperation updateProfileOperation = new UpdateProfileOperation(s, s2, s3);
        updateProfileOperation.initialize(firebaseApp);
        updateProfileOperation.setUser(firebaseUser);
        updateProfileOperation.setCallback(callback);
        updateProfileOperation.setUserCallback(callback);
        return runRequest(updateProfileOperation);
    }

    public final PendingTask updateEmail(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String email, UserCallback callback) {
        AuthOperation updateEmailOperation = new UpdateEmailOperation(email);
        updateEmailOperation.initialize(firebaseApp);
        updateEmailOperation.setUser(firebaseUser);
        updateEmailOperation.setCallback(callback);
        updateEmailOperation.setUserCallback(callback);
        return runRequest(updateEmailOperation);
    }

    /**
     * ReloadUserOperation takes no constructor arguments, so the user to reload is supplied only
     * through setUser.
     */
    public final PendingTask reload(FirebaseApp firebaseApp, FirebaseUser firebaseUser, UserCallback callback) {
        AuthOperation reloadUserOperation = new ReloadUserOperation();
        reloadUserOperation.initialize(firebaseApp);
        reloadUserOperation.setUser(firebaseUser);
        reloadUserOperation.setCallback(callback);
        reloadUserOperation.setUserCallback(callback);
        return runRequest(reloadUserOperation);
    }

    /**
     * As in sendSignInLink, neither a user nor a callback is attached before the operation runs.
     */
    public final PendingTask createUser(FirebaseApp firebaseApp, String email, String password) {
        AuthOperation createUserOperation = new CreateUserOperation(email, password);
        createUserOperation.initialize(firebaseApp);
        return runRequest(createUserOperation);
    }

    /**
     * Passes the three strings through in order with a SignInCallback, in the same shape as
     * signInWithIdp.
     */
    public final PendingTask signInWithEmailCode(FirebaseApp firebaseApp, String s, String s2, String s3, SignInCallback callback) {
        AuthOperation signInWithEmailCodeOperation = new SignInWithEmailCodeOperation(s, s2, s3);
        signInWithEmailCodeOperation.initialize(firebaseApp);
        signInWithEmailCodeOperation.setCallback(callback);
        return runRequest(signInWithEmailCodeOperation);
    }
}
