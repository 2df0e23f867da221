/*
 * Receives incoming binder calls on the callback interface and routes each transaction code to its
 * matching handler. Arguments are unpacked from the Parcel in the order the sender wrote them.
 * Codes with no case, including 9, report the call as unhandled.
 */
package o;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AssetModuleCallbackStub extends InterfaceBinderBase implements ExtractionCallback2 {
   public AssetModuleCallbackStub() {
      super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback");
   }

   @Override
   protected final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
      // InterfaceBinderBase.onTransact has already read and checked the interface token, so data
      // is positioned at the first argument.
      switch (code) {
         case 2:
            // Codes 2 to 4 carry an int, read first, followed by one Bundle.
            this.onProgress(data.readInt(), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 3:
            this.onFailure(data.readInt(), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 4:
            this.onFinish(data.readInt(), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 5:
            // Code 5 carries a typed list of Bundles rather than a single Bundle.
            this.onBatch(data.createTypedArrayList(Bundle.CREATOR));
            return true;
         case 6:
            // Two-Bundle codes read their arguments in sequence; swapping the reads would hand
            // each parameter the other's Bundle.
            this.onVerified(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 7:
            this.onStarted(ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 8:
            this.onPaused(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         // Returning false tells Binder the code was not handled, the same result as for any
         // unknown code.
         case 9:
         default:
            return false;
         case 10:
            this.onStopped(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 11:
            this.onResumed(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 12:
            this.onCompleted(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 13:
            this.onSkipped(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 14:
            this.onDone(ParcelUtils3.readParcelable(data, Bundle.CREATOR), ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
         case 15:
            this.onReady(ParcelUtils3.readParcelable(data, Bundle.CREATOR));
            return true;
      }
   }
}
