package o;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Parameters of one run of a worker, for running its doWork directly (androidx work-testing is not
 * on the test classpath): only what a plain Worker reads (id, input, executor) is given.
 */
public final class BackupWorkerParams {

    private BackupWorkerParams() {
    }

    public static WorkerParameters create() {
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                kotlinx.coroutines.Dispatchers.getDefault(), null, null, null, null);
    }
}
