/*
 * Base for client binder proxies. Subclasses build a request with obtainAndWriteInterfaceToken,
 * fill it and pass it to transactAndRead. That method recycles the request, and the caller must
 * recycle the reply it returns.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes a blocking two-way call. If readException rethrows a remote error, the
            // reply is recycled first; the request is recycled in every case.
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final Parcel obtainAndWriteInterfaceToken() {
        Parcel obtain = Parcel.obtain();
        // The token goes first so that the service's enforceInterface check can read it.
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected RemoteProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
