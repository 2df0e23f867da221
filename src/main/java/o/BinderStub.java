package o;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder whose local interface is itself, so in-process callers get this object instead of a
 * proxy.
 */
public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String str) {
        attachInterface(this, str);
    }

    protected boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw null;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    // Codes up to 0xFFFFFF must carry the interface token; higher codes go to Binder first.
    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i <= 16777215) {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(i, parcel, parcel2, i2)) {
            return true;
        }
        return dispatchTransaction(i, parcel, parcel2, i2);
    }
}
