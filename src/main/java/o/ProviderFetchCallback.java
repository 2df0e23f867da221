/*
 * Starts a two-step user lookup. The zzzy received on success gives the id token for
 * fetchProvidersForEmail, and a UserLookupCallback carrying that zzzy reports the first user found
 * to this object's listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzy;

final class ProviderFetchCallback implements ApiCallback {
    final AuthManager authManager;
    final AuthTaskListener listener;

    ProviderFetchCallback(AuthManager authManager, AuthTaskListener authTaskListener) {
        this.authManager = authManager;
        this.listener = authTaskListener;
    }

    @Override
    public final void onSuccess(Object obj) {
        zzzy token = (zzzy) obj;
        AuthManager.getApiHelper(this.authManager).fetchProvidersForEmail(new IdTokenRequestBody(token.RemoteActionCompatParcelizer()), new UserLookupCallback(this, this, token));
    }

    @Override
    public final void onFailure(String str) {
        this.listener.onError(StatusMapper.toStatus(str));
    }
}
