/*
 * Sends the packs map to the remote service's syncPacks as a bundle, together with the package
 * name. Unlike the other remote tasks, no default options argument is passed. The reply goes to a
 * SyncPacksCallback that holds the stored completion source.
 */
package o;

import android.os.RemoteException;

import java.util.Map;

final class SyncPacksTask extends RemoteTask
{
    final Map packs;
    final TaskCompletionSource taskCompletionSource;
    final Module module;
    
    SyncPacksTask(final Module module, final TaskCompletionSource taskCompletionSource, final Map packs, final TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.module = module;
        this.packs = packs;
        this.taskCompletionSource = taskCompletionSource2;
    }
    
    @Override
    protected final void execute() {
        try {
            ((RemoteAssetPackService)Module.getConnection(this.module).getService()).syncPacks(Module.packageNameOf(this.module), Module.buildSyncBundle(this.packs), new SyncPacksCallback(this.module, this.taskCompletionSource));
        }
        catch (RemoteException ex) {
            Module.getLogger().error(ex, "syncPacks");
            // The RemoteException is wrapped in a RuntimeException, so the caller sees the failure
            // through the stored source.
            this.taskCompletionSource.setException(new RuntimeException(ex));
        }
    }
}
