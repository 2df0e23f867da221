/*
 * WorkManager worker factory that looks up an injected provider by the worker's class name and
 * asks the factory it supplies to build the worker from the given context and parameters.
 */
package o;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import java.util.Map;
import javax.inject.Provider;

public final class ProviderWorkerFactory extends WorkerFactory {
   private final Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> providers;

   public ProviderWorkerFactory(Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> providers) {
      this.providers = providers;
   }

   @Override
   public ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters parameters) {
      Provider provider = this.providers.get(workerClassName);
      // Returning null for an unknown class name lets WorkManager fall back to its default worker
      // creation.
      return provider == null ? null : ((WorkerAssistedFactory)provider.get()).create(context, parameters);
   }
}
