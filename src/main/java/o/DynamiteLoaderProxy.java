/*
 * Client proxy for the dynamite loader binder interface. Both methods write the interface token, a
 * wrapper, the module name, an int and a second wrapper, and send them with transactAndRead. Each
 * reads one strong binder from the reply as an IObjectWrapper.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class DynamiteLoaderProxy extends RemoteProxy implements IInterface {
    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    /**
     * Uses transaction code 3; the reply's binder is wrapped as an IObjectWrapper.
     */
    public final IObjectWrapper loadModule(IObjectWrapper objectWrapper, String moduleName, int i, IObjectWrapper objectWrapper2) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        // The remote side reads the fields in this order, so reordering these writes breaks the
        // call.
        ParcelUtils2.writeInterface(data, objectWrapper);
        data.writeString(moduleName);
        data.writeInt(i);
        ParcelUtils2.writeInterface(data, objectWrapper2);
        Parcel reply = transactAndRead(3, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // transactAndRead has already recycled the request; the reply is recycled here once its
        // binder has been read.
        reply.recycle();
        return result;
    }

    public final IObjectWrapper loadModuleFallback(IObjectWrapper objectWrapper, String moduleName, int i, IObjectWrapper objectWrapper2) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelUtils2.writeInterface(data, objectWrapper);
        data.writeString(moduleName);
        data.writeInt(i);
        ParcelUtils2.writeInterface(data, objectWrapper2);
        // Same request as loadModule, but sent as transaction code 2.
        Parcel reply = transactAndRead(2, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
