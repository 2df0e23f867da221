/*
 * Converts a raw IBinder into the service interface. Null stays null, a same-process object
 * implementing ExtractionService2 is returned directly, and anything else is wrapped in an
 * AssetModuleServiceProxy.
 */
package o;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AssetModuleServiceStub extends InterfaceBinderBase implements ExtractionService2 {
   public static ExtractionService2 asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      }

      IInterface local = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
      if (local instanceof ExtractionService2) {
         return (ExtractionService2)local;
      }

      return new AssetModuleServiceProxy(binder);
   }

   protected AssetModuleServiceStub() {
      super(null);
   }
}
