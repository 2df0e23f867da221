/*
 * Keeps the asset-pack collaborators and, when its sync state changes from inactive to active,
 * starts an asynchronous sync of the active packs into the config. The executor comes from a lazy
 * provider. On that executor a pack listener creates a sync task for the config's storage
 * directory. Success and failure listeners, also on that executor, either store the returned list
 * in the config or log the error.
 */
package o;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

final class AssetPackManager2 {
    private static final AppLogger LOGGER = new AppLogger("AssetPackManager");
    private final Handler mainHandler;
    private final Config config;
    private final LazyProvider packListenerProvider;
    private final SyncState syncState;
    private final InstalledSplits appContextHolder;
    private final Index index;
    private final ScoreTable scoreTable;
    private final PackRegistry packRegistry;
    private final LazyProvider executorProvider;
    private final FileStorage fileStorage;
    private final ServiceBundle serviceBundle;

    // Fetches the active packs on the executor and stores them in the config.
    private final void syncActivePacks() {
        ((Executor)this.executorProvider.read()).execute(new Runnable() {
            @Override
            public final void run() {
                // A new task is created on each run, so every inactive-to-active change starts its
                // own sync.
                Task2 syncTask = ((PackListener)AssetPackManager2.this.packListenerProvider.read()).createSyncTask(AssetPackManager2.this.config.storageDir());
                Executor executor = (Executor)AssetPackManager2.this.executorProvider.read();
                final Config config = AssetPackManager2.this.config;
                syncTask.addSuccessListener(executor, new ResultListener<List>() {
                    @Override
                    public final void onResult(List activePacks) {
                        // Runs on the executor, not the main handler, so the config must tolerate
                        // writes from a background thread.
                        config.setActivePacks(activePacks);
                    }
                });
                // On failure the config is left unchanged and keeps whatever active packs it held
                // before.
                syncTask.addFailureListener((Executor)AssetPackManager2.this.executorProvider.read(), new ErrorListener() {
                    @Override
                    public final void onError(Exception e) {
                        StringBuilder message = new StringBuilder();
                        message.append("Could not sync active asset packs. ");
                        message.append(e);
                        LOGGER.e(message.toString());
                    }
                });
            }
        });
    }

    final void setActive(boolean active) {
        // The old value is read before it is overwritten so that only a change from false to true
        // starts a sync; true to true, or any change to false, does nothing.
        boolean wasActive = this.syncState.isActive();
        this.syncState.setActive(active);
        if (active && !wasActive) {
            this.syncActivePacks();
        }

    }

    AssetPackManager2(Config config, LazyProvider packListenerProvider, SyncState syncState, InstalledSplits appContextHolder, Index index, ScoreTable scoreTable, PackRegistry packRegistry, LazyProvider executorProvider, FileStorage fileStorage, ServiceBundle serviceBundle) {
        this.config = config;
        this.packListenerProvider = packListenerProvider;
        this.syncState = syncState;
        this.appContextHolder = appContextHolder;
        this.index = index;
        this.scoreTable = scoreTable;
        this.packRegistry = packRegistry;
        this.executorProvider = executorProvider;
        this.fileStorage = fileStorage;
        this.serviceBundle = serviceBundle;
        // The handler is always bound to the main looper, whatever thread builds the manager.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
}
