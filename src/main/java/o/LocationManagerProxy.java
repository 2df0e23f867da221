/*
 * Client-side binder proxy for the named location manager service. Each method writes its
 * arguments into an obtained parcel in a fixed order and sends it with a numeric transaction code.
 * The receiving side must read the arguments in that same order and under that same code, so
 * changing either would break the call.
 */
package o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.LocationRequest;

public final class LocationManagerProxy extends BinderProxy implements LocationManagerService {
    LocationManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override // o.LocationManagerService
    public final void removeLocationUpdates(zzdb target, ResultCallback3 resultCallback3) {
        Parcel obtainParcel = obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, target);
        ParcelHelper.writeCallback(obtainParcel, resultCallback3);
        // Transaction code 89 sends the target first and then the callback.
        transact(89, obtainParcel);
    }

    @Override // o.LocationManagerService
    public final void requestLocationUpdates(zzdb target, LocationRequest locationRequest, ResultCallback3 resultCallback3) {
        Parcel obtainParcel = obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, target);
        ParcelHelper.writeParcelable(obtainParcel, locationRequest);
        ParcelHelper.writeCallback(obtainParcel, resultCallback3);
        // Transaction code 88 sends the arguments in the order target, request, callback.
        transact(88, obtainParcel);
    }

    @Override // o.LocationManagerService
    public final void flushLocations(zzdf flushRequest) {
        Parcel obtainParcel = obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, flushRequest);
        // Transaction code 59 sends only the flush request, with no callback.
        transact(59, obtainParcel);
    }
}
