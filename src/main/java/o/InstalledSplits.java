package o;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The installed splits of the app, read from its package info: the feature modules (the splits
 * that are no configuration splits) and the languages of the configuration splits ("config.de",
 * "feature.config.fr").
 */
public final class InstalledSplits {
   private final Context context;

   public InstalledSplits(Context context) {
      this.context = context;
   }

   /**
    * The split names of the app; null when its package info can't be read.
    */
   private Set<String> splitNames() {
      PackageInfo info;
      try {
         info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
      if (info == null) {
         return null;
      }
      Set<String> names = new HashSet<>();
      if (info.splitNames != null) {
         Collections.addAll(names, info.splitNames);
      }
      return names;
   }

   /**
    * The part after "config." of a configuration split, else null.
    */
   private static String configOf(String splitName) {
      if (splitName.startsWith("config.")) {
         return splitName.substring("config.".length());
      }
      int index = splitName.indexOf(".config.");
      return index < 0 ? null : splitName.substring(index + ".config.".length());
   }

   /**
    * The installed feature modules; empty when the package info can't be read.
    */
   public Set<String> installedModules() {
      Set<String> modules = new HashSet<>();
      Set<String> names = splitNames();
      if (names != null) {
         for (String name : names) {
            if (configOf(name) == null) {
               modules.add(name);
            }
         }
      }
      return modules;
   }

   /**
    * The languages of the installed configuration splits (a language config is two or three
    * letters, "de", "fil", with an optional region "pt_BR"); null when unknown.
    */
   public Set<String> installedLanguages() {
      Set<String> names = splitNames();
      if (names == null) {
         return null;
      }
      Set<String> languages = new HashSet<>();
      for (String name : names) {
         String config = configOf(name);
         if (config != null && config.matches("[a-z]{2,3}([_-][A-Za-z0-9]+)?")) {
            languages.add(config.split("[_-]")[0]);
         }
      }
      return languages;
   }
}
