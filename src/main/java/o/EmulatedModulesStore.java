/*
 * Keeps the set of module names to uninstall when emulated in a private SharedPreferences file.
 * getModulesToUninstall reads the set, and updateModulesToUninstall removes given names and writes
 * the rest back. Both lock on the class object, so every instance shares one lock for the file.
 * Read failures yield an empty set; write failures are dropped.
 */
package o;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class EmulatedModulesStore {
   private final Context context;

   private SharedPreferences prefs() {
      return this.context.getSharedPreferences("playcore_split_install_internal", Context.MODE_PRIVATE);
   }

   final void updateModulesToUninstall(Collection removedModules) {
      synchronized(EmulatedModulesStore.class) {
         // Reads through the locked getter; the lock is reentrant, so taking it again here does
         // not block.
         Collection stored = this.getModulesToUninstall();
         // Example: stored {a, b}, removedModules {b, c}; b matches, so changed becomes true and
         // {a} is written. Names in removedModules but not stored, like c, have no effect.
         boolean changed = false;
         HashSet remaining = new HashSet();
         Iterator iterator = stored.iterator();

         while(iterator.hasNext()) {
            String module = (String)iterator.next();
            if (removedModules.contains(module)) {
               changed = true;
            } else {
               remaining.add(module);
            }
         }

         // Writes only when at least one stored name was removed, so a call that removes nothing
         // leaves the preferences untouched.
         if (changed) {
            try {
               // apply() commits the new set in memory at once and writes to disk in the
               // background.
               this.prefs().edit().putStringSet("modules_to_uninstall_if_emulated", remaining).apply();
            } catch (java.lang.Exception ignored) {
            }
         }

      }
   }

   public final Set getModulesToUninstall() {
      Set modules;
      synchronized(EmulatedModulesStore.class) {
         try {
            // The empty HashSet default covers a missing key; the null check and catch also turn a
            // null or failed read into an empty set.
            modules = this.prefs().getStringSet("modules_to_uninstall_if_emulated", new HashSet());
            if (modules == null) {
               modules = new HashSet();
            }
         } catch (java.lang.Exception e) {
            modules = new HashSet();
         }
      }

      return modules;
   }

   public EmulatedModulesStore(Context context) {
      this.context = context;
   }
}
