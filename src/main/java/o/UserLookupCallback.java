/*
 * Ends the provider lookup that ProviderFetchCallback starts. It reports the first user in the
 * zzzp's list, with the zzzy kept from the earlier step, through that callback's listener.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzzp;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;

import java.util.List;

final class UserLookupCallback implements ApiCallback {
    final ProviderFetchCallback providerFetchCallback;
    final ApiCallback callback;
    final zzzy token;

    UserLookupCallback(ProviderFetchCallback providerFetchCallback, ApiCallback callback, zzzy token) {
        this.providerFetchCallback = providerFetchCallback;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final void onSuccess(Object obj) {
        List users = ((zzzp) obj).IconCompatParcelizer();
        // A null or empty list goes to the wrapped callback as "No users". In the shown chain that
        // callback is the ProviderFetchCallback, which maps the message to a Status.
        if (users == null || users.isEmpty()) {
            this.callback.onFailure("No users");
        } else {
            this.providerFetchCallback.listener.onUpdateSuccess(this.token, (zzzr) users.get(0));
        }
    }

    @Override
    public final void onFailure(String str) {
        this.callback.onFailure(str);
    }
}
