/*
 * Finishes a provider link from a user lookup. It takes the first returned zzzr, stores the email
 * on a matching provider entry, and sets the new-user flag and the zze metadata. It then reports
 * the user with the token through onUpdateSuccess. Lookup errors and an empty result go to the
 * ErrorCallback.
 */
package o;

import android.text.TextUtils;

import com.google.android.gms.internal.firebase_auth_api.zzaae;
import com.google.android.gms.internal.firebase_auth_api.zzaag;
import com.google.android.gms.internal.firebase_auth_api.zzzp;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.auth.zze;

import java.util.List;

final class ProviderLinkCallback implements ApiCallback {
    final ErrorCallback errorCallback;
    final String providerId;
    final String email;
    final Boolean newUser;
    final zze metadata;
    final AuthTaskListener listener;
    final zzzy token;

    ProviderLinkCallback(AuthManager authManager, ErrorCallback errorCallback, String providerId, String email, Boolean newUser, zze metadata, AuthTaskListener authTaskListener, zzzy token) {
        this.errorCallback = errorCallback;
        this.providerId = providerId;
        this.email = email;
        this.newUser = newUser;
        this.metadata = metadata;
        this.listener = authTaskListener;
        this.token = token;
    }

    @Override
    public final void onSuccess(Object obj) {
        List users = ((zzzp) obj).IconCompatParcelizer();
        // A null or empty user list ends here with "No users.", and the listener is not called.
        if (users == null || users.isEmpty()) {
            this.errorCallback.onError("No users.");
            return;
        }
        List list;
        zzzr user = (zzzr) users.get(0);
        zzaag providerInfo = user.IconCompatParcelizer();
        if (providerInfo != null) {
            list = providerInfo.RemoteActionCompatParcelizer();
        } else {
            list = null;
        }
        // With no provider entries, the email step is skipped but the user is still updated and
        // reported.
        if (!(list == null || list.isEmpty())) {
            int i;
            // When a provider id is given, only the first entry whose
            // MediaBrowserCompat$MediaItem() equals it gets the email, and no entry gets it if
            // none matches. For an empty or null id, the first entry gets it. For example, id "x"
            // with entries "y", "x", "x" updates index 1 only.
            if (!TextUtils.isEmpty(this.providerId)) {
                for (i = 0; i < list.size(); i++) {
                    if (((zzaae) list.get(i)).MediaBrowserCompat$MediaItem().equals(this.providerId)) {
                        ((zzaae) list.get(i)).MediaBrowserCompat$CustomActionResultReceiver(this.email);
                        break;
                    }
                }
            } else {
                ((zzaae) list.get(0)).MediaBrowserCompat$CustomActionResultReceiver(this.email);
            }
        }
        // newUser is unboxed here, so a null value would throw a NullPointerException.
        user.read(this.newUser.booleanValue());
        user.MediaBrowserCompat$CustomActionResultReceiver(this.metadata);
        this.listener.onUpdateSuccess(this.token, user);
    }

    @Override
    public final void onFailure(String str) {
        this.errorCallback.onError(str);
    }
}
