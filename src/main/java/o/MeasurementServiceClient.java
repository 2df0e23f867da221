/*
 * Configures BaseConnectionClient to bind the measurement service, supplying its start action,
 * descriptor and minimum version. It also supplies a factory that turns the returned IBinder into
 * a MeasurementServiceInterface.
 */
package o;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class MeasurementServiceClient extends BaseConnectionClient {
    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        MeasurementServiceInterface measurementServiceInterface;
        // A null binder yields a null interface rather than a proxy.
        if (iBinder == null) {
            measurementServiceInterface = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
            // An in-process binder returns its own implementation, which is used directly;
            // otherwise queryLocalInterface gives null and calls go through a proxy.
            measurementServiceInterface = queryLocalInterface instanceof MeasurementServiceInterface ? (MeasurementServiceInterface) queryLocalInterface : new MeasurementServiceProxy(iBinder);
        }
        return measurementServiceInterface;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    public MeasurementServiceClient(Context context, Looper looper, BaseConnectionClient.ConnectionCallbacks connectionCallbacks, BaseConnectionClient.OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 93, connectionCallbacks, onConnectionFailedListener, null);
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.measurement.START";
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }
}
