/*
 * Promotes a pack by renaming its files from a source location to a target location, then updates
 * the related state. Config maps a pack id, location and storage to a File. After a successful
 * rename, cleanup is queued on a lazily obtained Executor. The index is then refreshed, the pack's
 * scores are cleared, and the state store is notified with the request's origin.
 */
package o;

import java.io.File;
import java.util.concurrent.Executor;

final class PackPromoter {
    private final Config config;
    private final LazyProvider storageProvider;
    private final Index index;
    private final LazyProvider executorProvider;
    private final ScoreTable scoreTable;

    /**
     * Runs on the executor thread, so it may finish after promote has returned.
     */
    final void evictPack(ErrorDetails details) {
        this.config.cleanUp(details.packId, details.targetLocation, details.storage);
    }

    /**
     * Any failure surfaces as an ErrorCodeException that carries details.origin.
     */
    public final void promote(ErrorDetails details) {
        File source = this.config.write(details.packId, details.sourceLocation, details.storage);
        if (source.exists()) {
            File target = this.config.write(details.packId, details.targetLocation, details.storage);
            // Creates the target path, parents included, as a directory before the rename.
            target.mkdirs();
            // The steps below run only when the rename succeeds, so the executor and state store
            // providers are read only then.
            if (source.renameTo(target)) {
                ((Executor) this.executorProvider.read()).execute(() -> this.evictPack(details));
                this.index.read(details.packId, details.targetLocation, details.storage);
                this.scoreTable.clear(details.packId);
                ((PackStateStore) this.storageProvider.read()).read(details.origin, details.packId);
                return;
            }
            throw new ErrorCodeException(String.format("Cannot promote pack %s from %s to %s", details.packId, source.getAbsolutePath(), target.getAbsolutePath()), details.origin);
        }
        throw new ErrorCodeException(String.format("Cannot find pack files to promote for pack %s at %s", details.packId, source.getAbsolutePath()), details.origin);
    }

    PackPromoter(Config config, LazyProvider storageProvider, Index index, LazyProvider executorProvider, ScoreTable scoreTable) {
        this.config = config;
        this.storageProvider = storageProvider;
        this.index = index;
        this.executorProvider = executorProvider;
        this.scoreTable = scoreTable;
    }
}
