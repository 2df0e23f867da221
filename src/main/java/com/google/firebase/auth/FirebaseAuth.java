/*
 * Keeps the signed-in user and its token response, and sends sign-in, sign-up, reauthentication,
 * linking, email and token requests through AuthRequestFactory. Each request gets a
 * SignInCallback, ReauthCallback or GetTokenCallback built on this instance, and no token or user
 * is stored in this file before the request completes. The static five-argument
 * IconCompatParcelizer is where a user and token enter the instance. It compares them with the
 * current user, optionally persists them in UserStorage and queues listener notifications on
 * ListenerExecutor. It then hands the token to a lazily created AuthFlowController. Tenant id and
 * language code are held under separate lock objects and are added to outgoing requests.
 */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import internal.ApiExceptionUtil;
import o.AuthFlowController;
import internal.AuthProvider;
import o.AuthRequestFactory;
import internal.ComponentRegistry;
import internal.GetTokenCallback;
import o.GetTokenResultFactory;
import internal.LanguageUtil;
import internal.ListenerExecutor;
import internal.NotifyAuthStateTask;
import internal.NotifyIdTokenTask;
import internal.ParsedToken;
import o.PendingAction;
import o.Preconditions;
import o.ProcessDeathHelper;
import internal.ReauthCallback;
import internal.ResultTask;
import internal.SessionHolder;
import o.SharedInstance;
import internal.SignInCallback;
import o.StringListSource;
import internal.TaskUtils;
import internal.UserRequest;
import internal.UserStorage;

public abstract class FirebaseAuth implements AuthProvider {
    // created lazily by write(FirebaseAuth)
    private AuthFlowController ResultReceiver;
    // auth state listeners
    private final List read;
    // id token listeners
    private final List MediaBrowserCompat$CustomActionResultReceiver;
    // internal auth state listeners
    private List IconCompatParcelizer;
    // runs the listener notifications
    private ListenerExecutor ParcelableVolumeInfo;
    private PendingAction MediaBrowserCompat$MediaItem;
    /**
     * Receives this instance through register(this) as the constructor's last step, so it only
     * sees an object whose user has already been restored.
     */
    private final ProcessDeathHelper MediaSessionCompat$ResultReceiverWrapper;
    // tenant id, guarded by MediaBrowserCompat$SearchResultReceiver
    private String MediaSessionCompat$Token;
    private final Object MediaBrowserCompat$SearchResultReceiver;
    /**
     * Holds the persisted user and its token response. Sign-out removes the user key and the
     * per-user token key from it.
     */
    private final UserStorage RatingCompat;
    private FirebaseApp RemoteActionCompatParcelizer;
    /**
     * Issues every remote call. Each call returns a ResultTask, and this class never blocks
     * waiting for one.
     */
    private AuthRequestFactory write;
    private final SharedInstance MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver;
    private final ComponentRegistry MediaSessionCompat$QueueItem;
    // the signed-in user, or null
    private FirebaseUser MediaDescriptionCompat;
    /**
     * Lock used when the language code is written and read through MediaBrowserCompat$MediaItem()
     * and write().
     */
    private final Object MediaMetadataCompat;
    // language code, guarded by MediaMetadataCompat
    private String MediaBrowserCompat$ItemReceiver;

    /**
     * Builds its request factory and storage from the given app, then restores any persisted user
     * before registering with ProcessDeathHelper.
     */
    public FirebaseAuth(FirebaseApp firebaseApp, ComponentRegistry componentRegistry) {
        AuthRequestFactory authRequestFactory = new AuthRequestFactory(firebaseApp);
        UserStorage userStorage = new UserStorage(firebaseApp.RemoteActionCompatParcelizer(), firebaseApp.MediaBrowserCompat$MediaItem());
        ProcessDeathHelper processDeathHelper = ProcessDeathHelper.getInstance();
        SharedInstance sharedInstance = SharedInstance.getInstance();
        // CopyOnWriteArrayList lets a notification task iterate a snapshot while listeners are
        // added or removed on other threads.
        this.read = new CopyOnWriteArrayList();
        this.MediaBrowserCompat$CustomActionResultReceiver = new CopyOnWriteArrayList();
        this.IconCompatParcelizer = new CopyOnWriteArrayList();
        this.MediaBrowserCompat$SearchResultReceiver = new Object();
        this.MediaMetadataCompat = new Object();
        this.ParcelableVolumeInfo = ListenerExecutor.getInstance();
        this.RemoteActionCompatParcelizer = Preconditions.checkNotNull(firebaseApp);
        this.write = Preconditions.checkNotNull(authRequestFactory);
        this.RatingCompat = Preconditions.checkNotNull(userStorage);
        this.MediaBrowserCompat$MediaItem = new PendingAction();
        this.MediaSessionCompat$ResultReceiverWrapper = Preconditions.checkNotNull(processDeathHelper);
        this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver = Preconditions.checkNotNull(sharedInstance);
        this.MediaSessionCompat$QueueItem = componentRegistry;
        // A restored user becomes current straight away, even when no token response was saved for
        // it.
        FirebaseUser user = this.RatingCompat.getCurrentUser();
        this.MediaDescriptionCompat = user;
        if (user != null) {
            zzzy tokenResponse = this.RatingCompat.getTokenResponse(user);
            if (tokenResponse != null) {
                // Replays the saved token with persist false, because both values came from
                // storage, and with requireSameUser false. The listeners are still notified.
                IconCompatParcelizer(this, this.MediaDescriptionCompat, tokenResponse, false, false);
            }
        }
        this.MediaSessionCompat$ResultReceiverWrapper.register(this);
    }

    // notifies the auth state listeners
    public static void IconCompatParcelizer(FirebaseAuth firebaseAuth, FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            firebaseUser.MediaDescriptionCompat();
        }
        // Notification runs on the executor rather than the calling thread, so listeners may run
        // after this method returns.
        firebaseAuth.ParcelableVolumeInfo.execute(new NotifyAuthStateTask(firebaseAuth));
    }

    // stores the given user and token, then notifies the listeners of what changed
    public static void IconCompatParcelizer(FirebaseAuth firebaseAuth, FirebaseUser firebaseUser, zzzy tokenResponse, boolean persist, boolean requireSameUser) {
        Preconditions.checkNotNull(firebaseUser);
        Preconditions.checkNotNull(tokenResponse);
        FirebaseUser previousUser = firebaseAuth.MediaDescriptionCompat;
        boolean tokenChanged = true;
        // sameUser compares the MediaDescriptionCompat() values of the incoming and current user.
        // It is false whenever no user is current.
        boolean sameUser = previousUser != null && firebaseUser.MediaDescriptionCompat().equals(firebaseAuth.MediaDescriptionCompat.MediaDescriptionCompat());
        // With requireSameUser set, an update for a different user, or one arriving when nobody is
        // signed in, is dropped without any state change.
        if (!sameUser && requireSameUser) {
            return;
        }
        FirebaseUser existingUser = firebaseAuth.MediaDescriptionCompat;
        boolean userChanged;
        // Worked cases: with no current user, both flags stay true. With the same user and an
        // equal token string, both become false and no listener fires. With the same user and a
        // new token string, only tokenChanged is true.
        if (existingUser == null) {
            userChanged = true;
        } else {
            boolean sameToken = existingUser.MediaSessionCompat$QueueItem().RemoteActionCompatParcelizer().equals(tokenResponse.RemoteActionCompatParcelizer());
            userChanged = !sameUser;
            tokenChanged = !sameUser || !sameToken;
        }
        Preconditions.checkNotNull(firebaseUser);
        FirebaseUser currentUser = firebaseAuth.MediaDescriptionCompat;
        // The first user is adopted as given. Afterwards the existing object is updated in place,
        // so references held by callers stay current.
        if (currentUser == null) {
            firebaseAuth.MediaDescriptionCompat = firebaseUser;
        } else {
            currentUser.write(firebaseUser.MediaBrowserCompat$SearchResultReceiver());
            if (!firebaseUser.MediaBrowserCompat$MediaItem()) {
                firebaseAuth.MediaDescriptionCompat.MediaSessionCompat$Token();
            }
            firebaseAuth.MediaDescriptionCompat.read(firebaseUser.read().MediaBrowserCompat$CustomActionResultReceiver());
        }
        // User persistence happens before listeners are queued, so a notified listener can read
        // the stored user.
        if (persist) {
            firebaseAuth.RatingCompat.setCurrentUser(firebaseAuth.MediaDescriptionCompat);
        }
        if (tokenChanged) {
            FirebaseUser user = firebaseAuth.MediaDescriptionCompat;
            if (user != null) {
                user.IconCompatParcelizer(tokenResponse);
            }
            RemoteActionCompatParcelizer(firebaseAuth, firebaseAuth.MediaDescriptionCompat);
        }
        if (userChanged) {
            IconCompatParcelizer(firebaseAuth, firebaseAuth.MediaDescriptionCompat);
        }
        if (persist) {
            // The token response is saved under the incoming user argument, while the in-memory
            // token is applied to the current user.
            firebaseAuth.RatingCompat.saveTokenResponse(firebaseUser, tokenResponse);
        }
        FirebaseUser latestUser = firebaseAuth.MediaDescriptionCompat;
        if (latestUser != null) {
            // Only reached with a non-null user. It creates the AuthFlowController on first use.
            write(firebaseAuth).setTokenResponse(latestUser.MediaSessionCompat$QueueItem());
        }
    }

    // true when the parsed token carries a tenant other than MediaSessionCompat$Token
    private final boolean IconCompatParcelizer(String str) {
        ParsedToken parse = ParsedToken.parse(str);
        return (parse == null || TextUtils.equals(this.MediaSessionCompat$Token, parse.getTenantId())) ? false : true;
    }

    /**
     * Looks up the instance for the app that FirebaseApp.read() returns.
     */
    public static FirebaseAuth MediaBrowserCompat$CustomActionResultReceiver() {
        return write(FirebaseApp.read());
    }

    // notifies the id token listeners
    public static void RemoteActionCompatParcelizer(FirebaseAuth firebaseAuth, FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            firebaseUser.MediaDescriptionCompat();
        }
        // The id token listeners get a SessionHolder built from the user's ParcelableVolumeInfo()
        // value, or built from null after sign-out.
        String sessionData = firebaseUser != null ? firebaseUser.ParcelableVolumeInfo() : null;
        SessionHolder sessionHolder = new SessionHolder(sessionData);
        firebaseAuth.ParcelableVolumeInfo.execute(new NotifyIdTokenTask(firebaseAuth, sessionHolder));
    }

    /**
     * Created on first request and reused after that. RemoteActionCompatParcelizer() stops it only
     * if it already exists, and never creates one.
     */
    public static AuthFlowController write(FirebaseAuth firebaseAuth) {
        if (firebaseAuth.ResultReceiver == null) {
            FirebaseApp firebaseApp = firebaseAuth.RemoteActionCompatParcelizer;
            Preconditions.checkNotNull(firebaseApp);
            firebaseAuth.ResultReceiver = new AuthFlowController(firebaseApp);
        }
        return firebaseAuth.ResultReceiver;
    }

    /**
     * Sends a sign-in link. The language is applied only when one is set. If it is not set, a null
     * settings object is passed on unchanged.
     */
    public final ResultTask IconCompatParcelizer(ActionCodeSettings actionCodeSettings, String email) {
        Preconditions.checkNotEmpty(email);
        if (this.MediaBrowserCompat$ItemReceiver != null) {
            if (actionCodeSettings == null) {
                actionCodeSettings = ActionCodeSettings.read();
            }
            actionCodeSettings.write(this.MediaBrowserCompat$ItemReceiver);
        }
        AuthRequestFactory authRequestFactory = this.write;
        FirebaseApp firebaseApp = this.RemoteActionCompatParcelizer;
        return authRequestFactory.sendSignInLinkToEmail(firebaseApp, actionCodeSettings, email);
    }

    public ResultTask<AuthResult> IconCompatParcelizer(AuthCredential authCredential) {
        Preconditions.checkNotNull(authCredential);
        // Works on the credential returned by MediaBrowserCompat$CustomActionResultReceiver()
        // rather than the caller's object, and each branch below uses that result.
        AuthCredential resolvedCredential = authCredential.MediaBrowserCompat$CustomActionResultReceiver();
        if (resolvedCredential instanceof EmailAuthCredential) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) resolvedCredential;
            // Email-link credentials go through the tenant check on their MediaMetadataCompat()
            // string. A mismatch fails the task with Status 17072 and sends no request.
            if (emailAuthCredential.MediaBrowserCompat$SearchResultReceiver()) {
                if (IconCompatParcelizer(Preconditions.checkNotEmpty(emailAuthCredential.MediaMetadataCompat()))) {
                    return TaskUtils.forException(ApiExceptionUtil.fromStatus(new Status(17072)));
                }
                return this.write.signInWithEmailLink(this.RemoteActionCompatParcelizer, emailAuthCredential, new SignInCallback(this));
            }
            AuthRequestFactory authRequestFactory = this.write;
            FirebaseApp firebaseApp = this.RemoteActionCompatParcelizer;
            // The password branch requires a non-empty MediaDescriptionCompat() value and sends
            // the configured tenant id.
            return authRequestFactory.signInWithPassword(firebaseApp, emailAuthCredential.RemoteActionCompatParcelizer(), Preconditions.checkNotEmpty(emailAuthCredential.MediaDescriptionCompat()), this.MediaSessionCompat$Token, new SignInCallback(this));
        } else if (resolvedCredential instanceof PhoneAuthCredential) {
            AuthRequestFactory authRequestFactory2 = this.write;
            FirebaseApp firebaseApp2 = this.RemoteActionCompatParcelizer;
            return authRequestFactory2.signInWithPhone(firebaseApp2, (PhoneAuthCredential) resolvedCredential, this.MediaSessionCompat$Token, new SignInCallback(this));
        } else {
            // Any other credential type goes to the generic sign-in with the tenant id.
            return this.write.signInWithCredential(this.RemoteActionCompatParcelizer, resolvedCredential, this.MediaSessionCompat$Token, new SignInCallback(this));
        }
    }

    public final ResultTask IconCompatParcelizer(FirebaseUser firebaseUser, AuthCredential authCredential) {
        Preconditions.checkNotNull(firebaseUser);
        Preconditions.checkNotNull(authCredential);
        AuthCredential resolvedCredential = authCredential.MediaBrowserCompat$CustomActionResultReceiver();
        if (resolvedCredential instanceof EmailAuthCredential) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) resolvedCredential;
            // Unlike sign-in, which tests MediaBrowserCompat$SearchResultReceiver(), this branch
            // picks the link path whenever the credential's write() value is not "password".
            if (!"password".equals(emailAuthCredential.write())) {
                if (IconCompatParcelizer(Preconditions.checkNotEmpty(emailAuthCredential.MediaMetadataCompat()))) {
                    return TaskUtils.forException(ApiExceptionUtil.fromStatus(new Status(17072)));
                }
                return this.write.reauthenticateWithEmailLink(this.RemoteActionCompatParcelizer, firebaseUser, emailAuthCredential, new ReauthCallback(this));
            }
            AuthRequestFactory authRequestFactory = this.write;
            FirebaseApp firebaseApp = this.RemoteActionCompatParcelizer;
            // The password and generic reauthentication paths send the user's
            // MediaMetadataCompat() value, while the phone path sends this instance's tenant id.
            return authRequestFactory.reauthenticateWithPassword(firebaseApp, firebaseUser, emailAuthCredential.RemoteActionCompatParcelizer(), Preconditions.checkNotEmpty(emailAuthCredential.MediaDescriptionCompat()), firebaseUser.MediaMetadataCompat(), new ReauthCallback(this));
        } else if (resolvedCredential instanceof PhoneAuthCredential) {
            AuthRequestFactory authRequestFactory2 = this.write;
            FirebaseApp firebaseApp2 = this.RemoteActionCompatParcelizer;
            return authRequestFactory2.reauthenticateWithPhone(firebaseApp2, firebaseUser, (PhoneAuthCredential) resolvedCredential, this.MediaSessionCompat$Token, new ReauthCallback(this));
        } else {
            return this.write.reauthenticateWithCredential(this.RemoteActionCompatParcelizer, firebaseUser, resolvedCredential, firebaseUser.MediaMetadataCompat(), new ReauthCallback(this));
        }
    }

    /**
     * Both email and password must be non-empty, otherwise checkNotEmpty throws before any request
     * is made.
     */
    public ResultTask<AuthResult> IconCompatParcelizer(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        return this.write.signInWithPassword(this.RemoteActionCompatParcelizer, email, password, this.MediaSessionCompat$Token, new SignInCallback(this));
    }

    /**
     * Only the user is checked. The request object is passed through as given and no callback
     * updates local state.
     */
    public final ResultTask MediaBrowserCompat$CustomActionResultReceiver(FirebaseUser firebaseUser, UserRequest userRequest) {
        Preconditions.checkNotNull(firebaseUser);
        return this.write.performRequest(this.RemoteActionCompatParcelizer, firebaseUser, userRequest);
    }

    public ResultTask<AuthResult> MediaBrowserCompat$CustomActionResultReceiver(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        return this.write.createUserWithPassword(this.RemoteActionCompatParcelizer, email, password, this.MediaSessionCompat$Token, new SignInCallback(this));
    }

    /**
     * An empty or null tenant is rejected, so the tenant cannot be cleared through this setter.
     */
    public void MediaBrowserCompat$CustomActionResultReceiver(String tenantId) {
        Preconditions.checkNotEmpty(tenantId);
        synchronized (this.MediaBrowserCompat$SearchResultReceiver) {
            this.MediaSessionCompat$Token = tenantId;
        }
    }

    /**
     * Replaces any earlier language code with the device language.
     */
    public void MediaBrowserCompat$MediaItem() {
        synchronized (this.MediaMetadataCompat) {
            this.MediaBrowserCompat$ItemReceiver = LanguageUtil.getDeviceLanguage();
        }
    }

    /**
     * Signs out locally. The per-user token key is built from the user's MediaDescriptionCompat()
     * value, so it must be removed before the user field is cleared.
     */
    public final void MediaMetadataCompat() {
        Preconditions.checkNotNull(this.RatingCompat);
        FirebaseUser firebaseUser = this.MediaDescriptionCompat;
        if (firebaseUser != null) {
            UserStorage userStorage = this.RatingCompat;
            Preconditions.checkNotNull(firebaseUser);
            userStorage.remove(String.format("com.google.firebase.auth.GET_TOKEN_RESPONSE.%s", firebaseUser.MediaDescriptionCompat()));
            this.MediaDescriptionCompat = null;
        }
        this.RatingCompat.remove("com.google.firebase.auth.FIREBASE_USER");
        // Both listener groups are notified with null, even when no user was signed in.
        RemoteActionCompatParcelizer(this, null);
        IconCompatParcelizer(this, null);
    }

    public ResultTask<Void> RemoteActionCompatParcelizer(String email) {
        Preconditions.checkNotEmpty(email);
        // Delegates with null settings, so the two-argument overload creates default
        // ActionCodeSettings.
        return RemoteActionCompatParcelizer(email, null);
    }

    /**
     * Asks for a token for the current user. With nobody signed in, read fails with Status 17495.
     */
    public final ResultTask RemoteActionCompatParcelizer(boolean forceRefresh) {
        return read(this.MediaDescriptionCompat, forceRefresh);
    }

    public void RemoteActionCompatParcelizer() {
        // Clears the stored user first, then stops the flow controller if one has been created.
        MediaMetadataCompat();
        AuthFlowController authFlowController = this.ResultReceiver;
        if (authFlowController != null) {
            authFlowController.stop();
        }
    }

    public final ResultTask read(FirebaseUser firebaseUser, boolean forceRefresh) {
        if (firebaseUser == null) {
            return TaskUtils.forException(ApiExceptionUtil.fromStatus(new Status(17495)));
        }
        zzzy tokenResponse = firebaseUser.MediaSessionCompat$QueueItem();
        // A cached token is returned without a request only when MediaBrowserCompat$ItemReceiver()
        // on the response is true and no refresh is forced. Otherwise getAccessToken is called
        // with the response's MediaBrowserCompat$CustomActionResultReceiver() value.
        return (!tokenResponse.MediaBrowserCompat$ItemReceiver() || forceRefresh) ? this.write.getAccessToken(this.RemoteActionCompatParcelizer, firebaseUser, tokenResponse.MediaBrowserCompat$CustomActionResultReceiver(), new GetTokenCallback(this)) : TaskUtils.forResult(GetTokenResultFactory.create(tokenResponse.RemoteActionCompatParcelizer()));
    }

    /**
     * Forwards to the static update with persistence on and no same-user requirement.
     */
    public final void read(FirebaseUser firebaseUser, zzzy tokenResponse, boolean persist) {
        IconCompatParcelizer(this, firebaseUser, tokenResponse, true, false);
    }

    public String write() {
        String languageCode;
        // Reads under the same lock used by MediaBrowserCompat$MediaItem(), so a partly published
        // value is never returned.
        synchronized (this.MediaMetadataCompat) {
            languageCode = this.MediaBrowserCompat$ItemReceiver;
        }
        return languageCode;
    }

    public final ResultTask write(FirebaseUser firebaseUser, AuthCredential authCredential) {
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(firebaseUser);
        // Links the resolved credential to the given user. The result flows back through
        // ReauthCallback.
        return this.write.linkWithCredential(this.RemoteActionCompatParcelizer, firebaseUser, authCredential.MediaBrowserCompat$CustomActionResultReceiver(), new ReauthCallback(this));
    }

    public ResultTask<StringListSource> write(String email) {
        Preconditions.checkNotEmpty(email);
        // Looks up sign-in methods for the email within the configured tenant.
        return this.write.fetchSignInMethods(this.RemoteActionCompatParcelizer, email, this.MediaSessionCompat$Token);
    }

    public static FirebaseAuth write(FirebaseApp firebaseApp) {
        // Resolves the instance registered for FirebaseAuth in the given app, so callers share one
        // object per app.
        return firebaseApp.read(FirebaseAuth.class);
    }

    public ResultTask<Void> RemoteActionCompatParcelizer(String email, ActionCodeSettings actionCodeSettings) {
        Preconditions.checkNotEmpty(email);
        // Missing settings are replaced with defaults, so a language and the value 1 can always be
        // set on them before sending.
        if (actionCodeSettings == null) {
            actionCodeSettings = ActionCodeSettings.read();
        }
        String languageCode = this.MediaBrowserCompat$ItemReceiver;
        if (languageCode != null) {
            actionCodeSettings.write(languageCode);
        }
        actionCodeSettings.write(1);
        return this.write.sendPasswordResetEmail(this.RemoteActionCompatParcelizer, email, actionCodeSettings, this.MediaSessionCompat$Token);
    }

    /**
     * Returns the live auth state listener list, not a copy, so changes through it affect later
     * notifications.
     */
    public static List IconCompatParcelizer(FirebaseAuth firebaseAuth) {
        return firebaseAuth.read;
    }

    /**
     * Returns the live id token listener list.
     */
    public static List RemoteActionCompatParcelizer(FirebaseAuth firebaseAuth) {
        return firebaseAuth.MediaBrowserCompat$CustomActionResultReceiver;
    }

    /**
     * Returns the live list of internal auth state listeners.
     */
    public static List read(FirebaseAuth firebaseAuth) {
        return firebaseAuth.IconCompatParcelizer;
    }

    /**
     * Null until a user is restored or signed in, and null again after sign-out.
     */
    public FirebaseUser IconCompatParcelizer() {
        return this.MediaDescriptionCompat;
    }

    public final ComponentRegistry MediaDescriptionCompat() {
        return this.MediaSessionCompat$QueueItem;
    }

    public FirebaseApp read() {
        return this.RemoteActionCompatParcelizer;
    }

}
