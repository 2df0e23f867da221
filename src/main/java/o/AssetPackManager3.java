/*
 * Decides how to satisfy a split install request. When every requested language and module is
 * already present and no module is marked emulated, it returns a completed task and posts
 * follow-up work to the main thread. Otherwise it marks the modules emulated and forwards them to
 * the RequestDispatcher, with locales turned into language tags. Listener registration goes to the
 * shared SessionRegistry, which is also exposed through the static registryOf helper.
 */
package o;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class AssetPackManager3 implements ListenerRegistry {
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final RequestDispatcher dispatcher;
   private final SessionRegistry registry;
   private final InstalledSplits appContext;
   private final EmulatedModulesStore emulatedModules;

   AssetPackManager3(RequestDispatcher dispatcher, SessionRegistry registry, InstalledSplits appContext, EmulatedModulesStore emulatedModules) {
      this.dispatcher = dispatcher;
      this.registry = registry;
      this.appContext = appContext;
      this.emulatedModules = emulatedModules;
   }

   /**
    * Converts each Locale to its BCP 47 tag; for example, Locale en_US becomes "en-US".
    */
   private static List toLanguageTags(List locales) {
      ArrayList tags = new ArrayList(locales.size());

      for (Locale locale : (List<Locale>)locales) {
         tags.add(locale.toLanguageTag());
      }

      return tags;
   }

   @Override
   public final void register(StateUpdateListener listener) {
      // Synchronized on this manager, so concurrent registrations reach the registry one at a
      // time.
      synchronized (this) {
         this.registry.addListener(listener);
      }
   }

   @Override
   public final Set<String> installedLanguages() {
      Set languages = this.appContext.installedLanguages();
      // A null result from InstalledSplits becomes an empty set, so callers never receive null.
      if (languages == null) {
         languages = Collections.emptySet();
      }

      return languages;
   }

   @Override
   public final Task2<Integer> startInstall(SplitInstallRequest request) {
      request.getLocales().isEmpty();
      List<Locale> locales = request.getLocales();
      Set installed = this.appContext.installedLanguages();
      // A null installed-language set skips the language check and falls through to the module
      // check.
      if (installed != null) {
         HashSet requestedLanguages = new HashSet();

         for (Locale locale : locales) {
            requestedLanguages.add(locale.getLanguage());
         }

         // Compares bare language codes, so a request for en-GB counts as present when "en" is
         // installed.
         if (!installed.containsAll(requestedLanguages)) {
            this.emulatedModules.markEmulated(request.getModuleNames());
            return this.dispatcher.dispatch(request.getModuleNames(), toLanguageTags(request.getLocales()));
         }
      }

      List<String> moduleNames = request.getModuleNames();
      // Both conditions must hold. For example, if modules [a, b] are requested and {a, b, c} are
      // installed, but b is in the emulated set, the request is still dispatched.
      if (this.appContext.installedModules().containsAll(moduleNames) && Collections.disjoint(request.getModuleNames(), this.emulatedModules.getNames())) {
         this.handler.post(new PendingRequestRunnable(this, request));
         // The task is already complete with 0 when returned; the posted runnable runs later on
         // the main looper.
         return TaskUtils.completed(0);
      } else {
         this.emulatedModules.markEmulated(request.getModuleNames());
         return this.dispatcher.dispatch(request.getModuleNames(), toLanguageTags(request.getLocales()));
      }
   }

   static List languageTagsOf(List locales) {
      return toLanguageTags(locales);
   }

   static SessionRegistry registryOf(AssetPackManager3 manager) {
      return manager.registry;
   }
}
