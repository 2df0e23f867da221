/*
 * Reports to the remote service that a module finished for a session. Only the session id and
 * module name go into the request bundle. The RetryingCompletionCallback also receives the chunk
 * count along with the stored completion source.
 */
package o;

import android.os.RemoteException;

final class NotifyModuleCompletedTask extends RemoteTask
{
    final int chunkCount;
    final TaskCompletionSource taskCompletionSource;
    final int sessionId;
    final Module module;
    final String moduleName;
    
    /**
     * The chunk count comes last, after the second source, so callers must keep this order.
     */
    NotifyModuleCompletedTask(final Module module, final TaskCompletionSource taskCompletionSource, final int sessionId, final String moduleName, final TaskCompletionSource taskCompletionSource2, final int chunkCount) {
        super(taskCompletionSource);
        this.module = module;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.taskCompletionSource = taskCompletionSource2;
        this.chunkCount = chunkCount;
    }
    
    @Override
    protected final void execute() {
        try {
            ((RemoteAssetPackService)Module.getConnection(this.module).getService()).notifyModuleCompleted(Module.packageNameOf(this.module), Module.buildModuleBundle(this.sessionId, this.moduleName), Module.defaultOptions(), new RetryingCompletionCallback(this.module, this.taskCompletionSource, this.sessionId, this.moduleName, this.chunkCount));
        }
        catch (RemoteException ex) {
            // A RemoteException is only logged; the stored source is not set here.
            Module.getLogger().error(ex, "notifyModuleCompleted");
        }
    }
}
