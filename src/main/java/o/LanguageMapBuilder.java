/*
 * Collects values in a two-level map, grouped first by groupKey and then by entryKey. build turns
 * that map into an immutable ModuleLanguageMap.
 */
package o;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LanguageMapBuilder {
   private final Map map = new HashMap();

   public final LanguageMapBuilder put(String entryKey, String groupKey, String value) {
      if (!this.map.containsKey(groupKey)) {
         this.map.put(groupKey, new HashMap());
      }

      ((Map)this.map.get(groupKey)).put(entryKey, value);
      return this;
   }

   public final ModuleLanguageMap build() {
      // Each inner map is copied, so later put calls on this builder never change a map that was
      // already built.
      HashMap copy = new HashMap();
      Iterator iterator = this.map.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // Example: put("fr", "m", "x") then build gives {m: {fr: x}}, with both levels
         // unmodifiable.
         copy.put(entry.getKey(), Collections.unmodifiableMap(new HashMap((Map)entry.getValue())));
      }

      return new ModuleLanguageMap(Collections.unmodifiableMap(copy), null);
   }
}
