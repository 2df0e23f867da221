/*
 * Completion callback that, on error, releases the task from the module's connection, logs the
 * error code and asks the module to send the completion notice again.
 */
package o;

import android.os.Bundle;

final class RetryingCompletionCallback extends BaseCallback {
    final Module module;
    final int id;
    final String name;
    final int retries;

    RetryingCompletionCallback(Module module, TaskCompletionSource taskSource, int id, String name, int retries) {
        super(module, taskSource);
        this.module = module;
        this.id = id;
        this.name = name;
        this.retries = retries;
    }

    @Override
    public final void onError(Bundle bundle) {
        Module.getConnection(module).releaseTask(read);
        int errorCode = bundle.getInt("error_code");
        Module.write().log("onError(%d), retrying notifyModuleCompleted...", errorCode);
        // Each retry passes retries - 1, so a value of 2 allows two more attempts, and 0 stops
        // retrying after the log line.
        if (retries > 0) {
            module.notifyModuleCompleted(id, name, retries - 1);
        }
    }
}
