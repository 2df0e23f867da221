/*
 * Client-side proxy that turns each service method into a one-way binder transaction. Each method
 * builds a Parcel headed by the interface token and writes the package name, then Bundles or a
 * list, then the callback, in a fixed order. It then sends the Parcel with a method-specific code.
 * The write order and codes must match what the remote service reads. No reply is read, so results
 * can only come back through the callback.
 */
package o;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class AssetModuleServiceProxy extends BinderProxyBase implements ExtractionService2 {
   AssetModuleServiceProxy(IBinder binder) {
      super(binder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
   }

   @Override
   public final void extract(String packageName, Bundle bundle, ExtractionCallback2 callback) {
      // obtainParcel has already written the interface token; transact recycles the parcel, so it
      // must not be touched after that call.
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeCallback(parcel, callback);
      // Each method uses its own code (5, 6, 7, 9, 10, 11, 14); reusing one would route the call
      // to a different remote handler.
      this.transact(5, parcel);
   }

   @Override
   public final void extractAll(String packageName, Bundle bundle, Bundle options, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeBundle(parcel, options);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(9, parcel);
   }

   @Override
   public final void notifyStatus(String packageName, Bundle bundle, Bundle options, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeBundle(parcel, options);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(7, parcel);
   }

   @Override
   public final void reportModules(String packageName, List bundles, Bundle options, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      // Unlike the other methods, this writes a typed list of Bundles, so the receiver must read
      // it back as a typed list.
      parcel.writeTypedList(bundles);
      ParcelUtils3.writeBundle(parcel, options);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(14, parcel);
   }

   @Override
   public final void reportStatus(String packageName, Bundle bundle, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(10, parcel);
   }

   @Override
   public final void transfer(String packageName, Bundle bundle, Bundle options, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeBundle(parcel, options);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(11, parcel);
   }

   @Override
   public final void verify(String packageName, Bundle bundle, Bundle options, ExtractionCallback2 callback) {
      Parcel parcel = this.obtainParcel();
      parcel.writeString(packageName);
      ParcelUtils3.writeBundle(parcel, bundle);
      ParcelUtils3.writeBundle(parcel, options);
      ParcelUtils3.writeCallback(parcel, callback);
      this.transact(6, parcel);
   }
}
