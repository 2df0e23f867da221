/*
 * Forwards every ListenerRegistry call to one of two lazily provided registries. The registry is
 * chosen again on each call, from the selector provider.
 */
package o;

import java.util.Set;

final class DelegatingSplitInstallManager implements ListenerRegistry {
   private final LazyProvider first;
   private final LazyProvider second;
   private final LazyProvider selector;

   // Falls back to the first manager while the selector yields nothing.
   private final ListenerRegistry delegate() {
      // Only whether the selector returns null matters, not its value. Because this runs per call,
      // a listener registered while the selector gives null goes to the first registry. Later
      // calls go to the second once the selector returns something.
      return this.selector.get() == null ? (ListenerRegistry)this.first.get() : (ListenerRegistry)this.second.get();
   }

   @Override
   public final void registerListener(StateUpdateListener listener) {
      this.delegate().registerListener(listener);
   }

   @Override
   public final Set<String> getInstalledModules() {
      return this.delegate().getInstalledModules();
   }

   @Override
   public final Task2<Integer> requestInstall(SplitInstallRequest request) {
      return this.delegate().requestInstall(request);
   }

   DelegatingSplitInstallManager(LazyProvider first, LazyProvider second, LazyProvider selector) {
      this.first = first;
      this.second = second;
      this.selector = selector;
   }
}
