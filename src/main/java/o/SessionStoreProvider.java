/*
 * Supplies a new EmulatedModulesStore built from the Context of a wrapped provider.
 */
package o;

import android.content.Context;

public final class SessionStoreProvider implements ValueProvider {
   private final ValueProvider provider;

   @Override
   public final java.lang.Object get() {
      // The wrapped provider must be a ContextValueProvider, or this cast throws
      // ClassCastException.
      Context context = ((ContextValueProvider)this.provider).getContext();
      // Each get creates a fresh store; the instances still share one class-level lock.
      return new EmulatedModulesStore(context);
   }

   public SessionStoreProvider(ValueProvider provider) {
      this.provider = provider;
   }
}
