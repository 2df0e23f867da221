/*
 * Client-side proxy that sends calls to a remote binder under the auth service interface
 * descriptor.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceProxy extends RemoteProxy implements IInterface {
    AuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
