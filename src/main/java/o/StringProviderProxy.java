/*
 * Wraps a remote IBinder together with the interface descriptor string, adding no methods beyond
 * BinderProxyBase.
 */
package o;

import android.os.IBinder;

public final class StringProviderProxy extends BinderProxyBase implements StringProvider {
    StringProviderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}
