/*
 * Asks the remote asset pack service to cancel downloads for a list of pack names. The names
 * become pack bundles, and those are sent with the module's package name and default options. The
 * reply goes to a CancelDownloadsCallback, which is handed the stored completion source.
 */
package o;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

final class CancelDownloadsTask extends RemoteTask
{
    final List packNames;
    final TaskCompletionSource taskCompletionSource;
    final Module module;
    
    /**
     * The first source goes to RemoteTask. The second is stored and is the one passed to the
     * callback and failed on RemoteException.
     */
    CancelDownloadsTask(final Module module, final TaskCompletionSource taskCompletionSource, final List packNames, final TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.module = module;
        this.packNames = packNames;
        this.taskCompletionSource = taskCompletionSource2;
    }
    
    @Override
    protected final void execute() {
        final ArrayList packBundles = Module.buildPackBundles(this.packNames);
        try {
            ((RemoteAssetPackService)Module.getConnection(this.module).getService()).cancelDownloads(Module.packageNameOf(this.module), packBundles, Module.defaultOptions(), new CancelDownloadsCallback(this.module, this.taskCompletionSource));
        }
        catch (RemoteException ex) {
            // Logged, with the requested pack names included, and the task is failed.
            Module.getLogger().error(ex, "cancelDownloads(%s)", this.packNames);
            this.taskCompletionSource.trySetException(new RuntimeException(ex));
        }
    }
}
