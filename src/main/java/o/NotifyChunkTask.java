/*
 * Tells the remote asset pack service that a chunk was transferred. The request bundle is built
 * from slice index, pack name, module name and chunk offset, and is sent with the package name and
 * default options. The reply goes to a ChunkTransferredCallback holding the second completion
 * source.
 */
package o;

import android.os.RemoteException;

final class NotifyChunkTask extends RemoteTask
{
    final String packName;
    final TaskCompletionSource taskCompletionSource;
    final int sliceIndex;
    final Module module;
    final String moduleName;
    final int chunkOffset;
    
    /**
     * The first source is handed to RemoteTask, and the second is kept for the callback. Parameter
     * order differs from field order.
     */
    NotifyChunkTask(final Module module, final TaskCompletionSource taskCompletionSource, final int sliceIndex, final String packName, final String moduleName, final int chunkOffset, final TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.module = module;
        this.sliceIndex = sliceIndex;
        this.packName = packName;
        this.moduleName = moduleName;
        this.chunkOffset = chunkOffset;
        this.taskCompletionSource = taskCompletionSource2;
    }
    
    @Override
    protected final void execute() {
        try {
            ((RemoteAssetPackService)Module.getConnection(this.module).getService()).notifyChunkTransferred(Module.packageNameOf(this.module), Module.buildChunkBundle(this.sliceIndex, this.packName, this.moduleName, this.chunkOffset), Module.defaultOptions(), new ChunkTransferredCallback(this.module, this.taskCompletionSource));
        }
        catch (RemoteException ex) {
            // A RemoteException is only logged here, whereas the cancel and sync tasks also fail
            // their stored source.
            Module.getLogger().error(ex, "notifyChunkTransferred");
        }
    }
}
