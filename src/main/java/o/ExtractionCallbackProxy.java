/*
 * Client-side proxy that forwards callback events over a binder. Each method obtains a parcel,
 * writes its Bundles in argument order, and sends it through the base class with a fixed
 * transaction code: 4 for onError, 2 for onGetSession, 3 for onStartDownload. The receiver must
 * read the Bundles in that same order.
 */
package o;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class ExtractionCallbackProxy extends BinderProxyBase implements IInterface {
    ExtractionCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
    }

    public final void onError(Bundle bundle) {
        Parcel parcel = obtainParcel();
        ParcelUtils3.writeBundle(parcel, bundle);
        transact(4, parcel);
    }

    public final void onGetSession(Bundle bundle, Bundle bundle2) {
        Parcel parcel = obtainParcel();
        ParcelUtils3.writeBundle(parcel, bundle);
        ParcelUtils3.writeBundle(parcel, bundle2);
        transact(2, parcel);
    }

    public final void onStartDownload(Bundle bundle) {
        Parcel parcel = obtainParcel();
        ParcelUtils3.writeBundle(parcel, bundle);
        transact(3, parcel);
    }
}
