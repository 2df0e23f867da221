/*
 * Binder interface that requests a service and receives the reply through a callback.
 */
package o;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;

public interface IGmsServiceBroker extends IInterface {
    void getService(ServiceCallback callback, GetServiceRequest request);
}
