/*
 * Base for local CertificateService implementations, whose asInterface turns an IBinder into a
 * CertificateService.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;

public abstract class CertificatesApiStub extends BinderHandler implements CertificateService {
    public static CertificateService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        // A same-process binder returns its local object directly; otherwise calls go through a
        // CertificatesApiProxy.
        return localInterface instanceof CertificateService ? (CertificateService) localInterface : new CertificatesApiProxy(iBinder);
    }

    protected CertificatesApiStub() {
        super(null);
    }
}
