/*
 * Applies a successful account-info update to a local zzzr user and reports it with a zzzy that
 * may be refreshed. Email, display name and photo URL are each cleared when the request lists them
 * for deletion, set when the request holds a value, and left alone otherwise. A password only
 * leaves a placeholder. The user's list is replaced by the response's users, then the listener
 * receives onUpdateSuccess.
 */
package o;

import android.text.TextUtils;

import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

import java.util.ArrayList;
import java.util.List;

final class ProfileUpdateCallback implements ApiCallback {
    final AuthManager authManager;
    final SetAccountInfoRequest request;
    final zzzr user;
    final AuthTaskListener listener;
    final zzzy token;
    final ErrorCallback errorCallback;

    ProfileUpdateCallback(AuthManager authManager, SetAccountInfoRequest request, zzzr user, AuthTaskListener listener, zzzy token, ErrorCallback errorCallback) {
        this.authManager = authManager;
        this.request = request;
        this.user = user;
        this.listener = listener;
        this.token = token;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        UserInfoResponse userInfoResponse = (UserInfoResponse) obj;
        // Deletion is checked first, so a field that is both named for deletion and given a value
        // ends up cleared.
        if (this.request.shouldDelete("EMAIL")) {
            this.user.write(null);
        } else if (this.request.getEmail() != null) {
            this.user.write(this.request.getEmail());
        }
        if (this.request.shouldDelete("DISPLAY_NAME")) {
            this.user.MediaBrowserCompat$CustomActionResultReceiver((String) null);
        } else if (this.request.getDisplayName() != null) {
            this.user.MediaBrowserCompat$CustomActionResultReceiver(this.request.getDisplayName());
        }
        if (this.request.shouldDelete("PHOTO_URL")) {
            this.user.IconCompatParcelizer((String) null);
        } else if (this.request.getPhotoUrl() != null) {
            this.user.IconCompatParcelizer(this.request.getPhotoUrl());
        }
        if (!TextUtils.isEmpty(this.request.getPassword())) {
            // Only a placeholder is stored, never the password itself.
            this.user.RemoteActionCompatParcelizer(Base64Utils.encode("redacted".getBytes()));
        }
        List users = userInfoResponse.getUsers();
        // A null list from the response becomes an empty list, so the user's list is replaced
        // either way rather than kept.
        if (users == null) {
            users = new ArrayList();
        }
        this.user.IconCompatParcelizer(users);
        AuthTaskListener authTaskListener = this.listener;
        zzzy updatedToken = this.token;
        Preconditions.checkNotNull(updatedToken);
        Preconditions.checkNotNull(userInfoResponse);
        String idToken = userInfoResponse.getIdToken();
        String refreshToken = userInfoResponse.getRefreshToken();
        // A new zzzy is built only when both the id and refresh tokens are non-empty, and it keeps
        // the old zzzy's write() value. Otherwise the token given at construction is reported
        // unchanged.
        if (!TextUtils.isEmpty(idToken) && !TextUtils.isEmpty(refreshToken)) {
            updatedToken = new zzzy(refreshToken, idToken, Long.valueOf(userInfoResponse.getExpiresIn()), updatedToken.write());
        }
        authTaskListener.onUpdateSuccess(updatedToken, this.user);
    }

    @Override
    public final void onFailure(String str) {
        // Errors go to the ErrorCallback as raw strings.
        this.errorCallback.onError(str);
    }
}
