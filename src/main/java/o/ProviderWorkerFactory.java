package o;

import android.content.Context;
import androidx.work.WorkerParameters;
import java.util.Map;

public final class ProviderWorkerFactory extends sendAcmControlMessage {
   private final Map<String, aVt<setDividerDrawableHorizontal<? extends countPorts>>> providers;

   public ProviderWorkerFactory(Map<String, aVt<setDividerDrawableHorizontal<? extends countPorts>>> providers) {
      this.providers = providers;
   }

   @Override
   public countPorts IconCompatParcelizer(Context context, String workerClassName, WorkerParameters parameters) {
      aVt provider = this.providers.get(workerClassName);
      // An unmapped worker class name yields null instead of throwing, so callers must handle a
      // missing worker.
      return provider == null ? null : ((setDividerDrawableHorizontal)provider.write()).IconCompatParcelizer(context, parameters);
   }
}
