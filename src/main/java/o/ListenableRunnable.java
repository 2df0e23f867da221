/*
 * Runs a computation and publishes its outcome through a SettableFuture, so a caller can hand the
 * runnable to an executor and wait on getFuture. create builds one that reads work info for a tag
 * from the WorkManager database.
 */
package o;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public abstract class ListenableRunnable<T> implements Runnable {
    private final SettableFuture<T> future = SettableFuture.create();

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.future.set(compute());
        } catch (Throwable error) {
            this.future.setException(error);
        }
    }

    abstract T compute();

    public ListenableFuture<T> getFuture() {
        return this.future;
    }

    public static ListenableRunnable<List<WorkInfo>> create(final WorkManagerImpl engine, final String key) {
        return new ListenableRunnable<List<WorkInfo>>() {
            @Override // o.ListenableRunnable
            List<WorkInfo> compute() {
                return fetch();
            }

            List<WorkInfo> fetch() {
                // The DAO is queried by tag when run executes, not when create is called, and the
                // status rows are mapped to WorkInfo.
                return WorkSpec.WORK_INFO_MAPPER.apply(engine.getWorkDatabase().workSpecDao().getWorkStatusPojoForTag(key));
            }
        };
    }
}
