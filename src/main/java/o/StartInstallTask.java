/*
 * A RemoteTask that asks the bound split-install service to install modules and languages. It
 * builds one bundle list and calls startInstall with the owner's package name, default options and
 * a callback. That callback holds the stored completion source, which receives the outcome.
 */
package o;

import android.os.RemoteException;

import java.util.Collection;
import java.util.List;

final class StartInstallTask extends RemoteTask {
   final SplitInstallService owner;
   final Collection moduleNames;
   final Collection languages;
   final TaskCompletionSource completionSource;

   StartInstallTask(SplitInstallService owner, TaskCompletionSource taskCompletionSource, Collection moduleNames, Collection languages, TaskCompletionSource completionSource) {
      // One completion source goes to the RemoteTask base; the other is kept for the callback and
      // for failures here.
      super(taskCompletionSource);
      this.owner = owner;
      this.moduleNames = moduleNames;
      this.languages = languages;
      this.completionSource = completionSource;
   }

   @Override
   protected final void run() {
      // The returned list must accept additions, since language bundles are appended to it.
      List list = SplitInstallService.moduleBundles(moduleNames);
      // Module bundles come first in the list and language bundles after them.
      list.addAll(SplitInstallService.languageBundles(languages));

      try {
         ((SplitInstallServiceBinder)owner.serviceConnection.getService()).startInstall(SplitInstallService.getPackageName(owner), list, SplitInstallService.installOptions(), new StartInstallCallback(owner, completionSource));
      } catch (RemoteException e) {
         // Logs both input collections so the failed request can be identified.
         SplitInstallService.logger().error(e, "startInstall(%s,%s)", moduleNames, languages);
         // A remote failure completes the task with a RuntimeException that wraps the
         // RemoteException.
         completionSource.setException(new RuntimeException(e));
      }

   }
}
