/*
 * Binder-backed interface with two remote calls: an int API version and an IObjectWrapper.
 */
package o;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ApiHandle extends IInterface {
    int getApiVersion() throws RemoteException;

    IObjectWrapper getObjectWrapper() throws RemoteException;
}
