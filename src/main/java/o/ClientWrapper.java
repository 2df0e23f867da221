/*
 * Thin facade that forwards every call unchanged to the ActivityRegistry supplied at construction
 * and returns the registry's result where there is one. It adds no checks, caching or state of its
 * own, so its behaviour on null or empty arguments is whatever the registry does.
 */
package o;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public class ClientWrapper {
   private final ActivityRegistry registry;

   public void save(Bundle bundle) {
      this.registry.save(bundle);
   }

   public final void setFlag(boolean enabled) {
      this.registry.setFlag(enabled);
   }

   public void load(Callback callback) {
      this.registry.load(callback);
   }

   public void saveBundle(String origin, String name, Bundle bundle) {
      this.registry.saveBundle(origin, name, bundle);
   }

   public void storeBundle(String origin, String name, Bundle bundle) {
      this.registry.storeBundle(origin, name, bundle);
   }

   /**
    * The two readAll overloads differ only by the boolean. With it the registry returns a
    * name-to-value map, and without it a list of bundles.
    */
   public Map<String, Object> readAll(String origin, String prefix, boolean includeInternal) {
      return this.registry.readAll(origin, prefix, includeInternal);
   }

   public List<Bundle> readAll(String origin, String prefix) {
      return this.registry.readAll(origin, prefix);
   }

   public int indexOf(String origin) {
      return this.registry.indexOf(origin);
   }

   public ClientWrapper(ActivityRegistry registry) {
      this.registry = registry;
   }

   /**
    * Adds no members to RegistryListener. It only narrows the type that load accepts.
    */
   public interface Callback extends RegistryListener {
   }
}
