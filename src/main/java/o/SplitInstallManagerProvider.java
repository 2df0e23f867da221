/*
 * Supplies a SplitInstallService for the Context of a wrapped provider, using that Context's own
 * package name.
 */
package o;

import android.content.Context;

public final class SplitInstallManagerProvider implements ValueProvider {
   private final ValueProvider contextProvider;

   @Override
   public final java.lang.Object get() {
      // The wrapped provider must be a ContextValueProvider, or this cast throws
      // ClassCastException.
      Context context = ((ContextValueProvider)this.contextProvider).getContext();
      // Each get builds a new service object.
      return new SplitInstallService(context, context.getPackageName());
   }

   public SplitInstallManagerProvider(ValueProvider provider) {
      this.contextProvider = provider;
   }
}
