package o;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

/**
 * Makes one kind of worker from the context and the work parameters; {@link ProviderWorkerFactory}
 * holds one per worker class name.
 */
public interface WorkerAssistedFactory<T extends ListenableWorker> {
   T create(Context context, WorkerParameters parameters);
}
