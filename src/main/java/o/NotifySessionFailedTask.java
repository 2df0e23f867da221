/*
 * Tells the remote service that a session failed. It sends the package name, a bundle built from
 * the session id and default options, and passes the second completion source to a
 * CompletionCallback.
 */
package o;

import android.os.RemoteException;

final class NotifySessionFailedTask extends RemoteTask
{
    final TaskCompletionSource taskCompletionSource;
    final Module module;
    final int sessionId;
    
    NotifySessionFailedTask(final Module module, final TaskCompletionSource taskCompletionSource, final int sessionId, final TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.module = module;
        this.sessionId = sessionId;
        this.taskCompletionSource = taskCompletionSource2;
    }
    
    @Override
    protected final void execute() {
        try {
            ((RemoteAssetPackService)Module.getConnection(this.module).getService()).notifySessionFailed(Module.packageNameOf(this.module), Module.buildSessionBundle(this.sessionId), Module.defaultOptions(), new CompletionCallback(this.module, this.taskCompletionSource));
        }
        catch (RemoteException ex) {
            // A RemoteException is only logged, with no exception set on the stored source.
            Module.getLogger().error(ex, "notifySessionFailed");
        }
    }
}
