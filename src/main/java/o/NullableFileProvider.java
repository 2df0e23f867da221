/*
 * Maps the delegate's File through AssetPackFiles.fromFile and passes a null File on as null
 * instead of converting it.
 */
package o;

import java.io.File;

public final class NullableFileProvider implements ValueProvider {
   private final ValueProvider delegate;

   public NullableFileProvider(ValueProvider delegate) {
      this.delegate = delegate;
   }

   @Override
   public final java.lang.Object get() {
      File file = (File)this.delegate.get();
      return file == null ? null : AssetPackFiles.fromFile(file);
   }
}
