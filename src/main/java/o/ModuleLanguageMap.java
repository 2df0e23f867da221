/*
 * Holds an unmodifiable map from each key to an inner map of entry keys and values.
 * getLanguagesFor filters each inner map to the entry keys in a given collection.
 */
package o;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ModuleLanguageMap {
   private final Map languageMap;

   /**
    * Every top-level key appears in the result, even when none of its entries match; then its set
    * is empty.
    */
   public final Map getLanguagesFor(Collection selectedKeys) {
      HashMap result = new HashMap();
      Iterator keys = this.languageMap.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         Set values;
         if (!this.languageMap.containsKey(key)) {
            values = Collections.emptySet();
         } else {
            HashSet matching = new HashSet();
            Iterator entries = ((Map)this.languageMap.get(key)).entrySet().iterator();

            while(entries.hasNext()) {
               Map.Entry entry = (Map.Entry)entries.next();
               // Example: {m: {fr: x, de: y}} with selectedKeys [fr] gives {m: {x}}. Entries that
               // share a value collapse into one set element.
               if (selectedKeys.contains(entry.getKey())) {
                  matching.add(entry.getValue());
               }
            }

            values = Collections.unmodifiableSet(matching);
         }

         // Each inner set is unmodifiable, but the returned outer HashMap can be changed by the
         // caller.
         result.put(key, values);
      }

      return result;
   }

   ModuleLanguageMap(Map languageMap, EmptyMarker2 marker) {
      this.languageMap = languageMap;
   }
}
