/*
 * Decodes incoming binder calls for the named callback descriptor and routes each transaction code
 * to one of the two abstract callback methods.
 */
package o;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzg;

public abstract class FusedLocationCallbackStub extends BinderStub2 implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override // o.BinderStub2
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 carries a single parcelable result, and the parcel must hold nothing after it
        // before onResult runs.
        if (i == 1) {
            zzg result = (zzg) ParcelHelper.readParcelable(parcel, zzg.CREATOR);
            ParcelHelper.ensureNoDataLeft(parcel);
            onResult(result);
        } else if (i != 2) {
            return false;
        } else {
            onComplete();
            return true;
        }
        return true;
    }
}
