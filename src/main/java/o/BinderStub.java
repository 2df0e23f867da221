/*
 * Base for a binder service that attaches itself as its own local interface under the given
 * descriptor. onTransact routes each incoming transaction to the dispatchTransaction that a
 * subclass supplies.
 */
package o;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    // Codes up to 0xFFFFFF must carry the interface token; higher codes go to Binder first.
    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        // Reached for a call code whose token matched, or for a higher code that Binder left
        // unhandled.
        return dispatchTransaction(code, data, reply, flags);
    }
}
