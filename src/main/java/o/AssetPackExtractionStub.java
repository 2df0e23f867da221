/*
 * Server-side binder stub for the extraction service: each incoming transaction is unpacked into a
 * Bundle and a callback proxy, then passed to the abstract startExtraction or cancelExtraction
 * that a subclass supplies. The descriptor given to the superclass ties the stub to the extraction
 * service interface name.
 */
package o;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AssetPackExtractionStub extends InterfaceBinderBase implements ExtractionServiceCore {
    public AssetPackExtractionStub() {
        super("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService");
    }

    // Dispatches incoming transactions: code 3 starts an extraction, code 2 cancels one.
    @Override
    protected final boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        ExtractionCallbackProxy proxy;
        IInterface localInterface;
        if (code != 2) {
            if (code != 3) {
                // Any other code returns false, so the transaction is reported as unhandled.
                return false;
            }
            // The Bundle is read before the callback binder, so the sender must write them in that
            // same order.
            Bundle bundle = ParcelUtils3.readParcelable(parcel, Bundle.CREATOR);
            IBinder callbackBinder = parcel.readStrongBinder();
            // A missing binder gives a null proxy, so the abstract methods can receive null.
            if (callbackBinder == null) {
                proxy = null;
            } else {
                localInterface = callbackBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                // A callback in this process that already is an ExtractionCallbackProxy is reused;
                // any other binder is wrapped in a new proxy.
                if (localInterface instanceof ExtractionCallbackProxy) {
                    proxy = (ExtractionCallbackProxy) localInterface;
                } else {
                    proxy = new ExtractionCallbackProxy(callbackBinder);
                }
            }
            startExtraction(bundle, proxy);
        } else {
            Bundle bundle = ParcelUtils3.readParcelable(parcel, Bundle.CREATOR);
            IBinder callbackBinder = parcel.readStrongBinder();
            if (callbackBinder == null) {
                proxy = null;
            } else {
                localInterface = callbackBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                if (localInterface instanceof ExtractionCallbackProxy) {
                    proxy = (ExtractionCallbackProxy) localInterface;
                } else {
                    proxy = new ExtractionCallbackProxy(callbackBinder);
                }
            }
            cancelExtraction(bundle, proxy);
        }
        // Both handled codes return true without writing anything to the reply.
        return true;
    }
}
