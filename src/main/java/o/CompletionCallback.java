/*
 * Callback that adds nothing, passing its module and task source on to BaseCallback.
 */
package o;

final class CompletionCallback extends BaseCallback {
    CompletionCallback(Module module, TaskCompletionSource taskSource) {
        super(module, taskSource);
    }
}
