package o;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Both calls cross a binder and may throw RemoteException.
 */
public interface ApiHandle extends IInterface {
    int getApiVersion() throws RemoteException;

    ObjectWrapper getObjectWrapper() throws RemoteException;
}
