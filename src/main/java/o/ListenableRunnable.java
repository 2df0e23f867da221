package o;

import java.util.List;

public abstract class ListenableRunnable<T> implements Runnable {
    private final KotlinJsonAdapter<T> future = KotlinJsonAdapter.IconCompatParcelizer();

    @Override // java.lang.Runnable
    public void run() {
        // Any Throwable from compute, Errors included, goes to the future instead of escaping run.
        try {
            this.future.MediaBrowserCompat$CustomActionResultReceiver(compute());
        } catch (Throwable th) {
            this.future.IconCompatParcelizer(th);
        }
    }

    abstract T compute();

    public aJj<T> getFuture() {
        return this.future;
    }

    /**
     * Rows for key are read when run executes, not when this is created.
     */
    public static ListenableRunnable<List<ItemInfo>> create(final Engine engine, final String key) {
        return new ListenableRunnable<List<ItemInfo>>() {
            @Override // o.ListenableRunnable
            List<ItemInfo> compute() {
                return fetch();
            }

            List<ItemInfo> fetch() {
                return ItemRecord.write.convert(engine.getDatabase().getStore().getRows(key));
            }
        };
    }
}
