/*
 * Connects to the Play services auth service as a GmsClient. The base class binds with the action
 * and descriptor returned here and passes the extras Bundle built from the auth options.
 * createServiceInterface turns the returned binder into an AuthServiceProxy. Sign-in is required
 * only when the client settings name an account and also hold scopes for AuthApis.API.
 */
package o;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public final class AuthClient extends GmsClient {
    private final Bundle extras;

    public AuthClient(Context context, Looper looper, ClientSettings2 clientSettings2, AuthOptions authOptions, ConnectionListener connectionListener, ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings2, connectionListener, connectionFailedListener);
        // Null options still give an empty Bundle, so getExtraArgs never returns null.
        if (authOptions == null) {
            this.extras = new Bundle();
        } else {
            this.extras = authOptions.toBundle();
        }
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings2 clientSettings = getClientSettings();
        return (TextUtils.isEmpty(clientSettings.getAccountName()) || clientSettings.getScopes(AuthApis.API).isEmpty()) ? false : true;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        AuthServiceProxy authServiceProxy;
        if (iBinder == null) {
            authServiceProxy = null;
        } else {
            // This is the same descriptor string as getServiceDescriptor and AuthServiceProxy.
            // When the binder lives in this process, the object it returns is reused instead of
            // being wrapped.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
            if (queryLocalInterface instanceof AuthServiceProxy) {
                authServiceProxy = (AuthServiceProxy) queryLocalInterface;
            } else {
                authServiceProxy = new AuthServiceProxy(iBinder);
            }
        }
        return authServiceProxy;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    protected final String getServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final Bundle getExtraArgs() {
        // Returns the same Bundle instance on every call, so a caller's changes to it persist.
        return this.extras;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }
}
