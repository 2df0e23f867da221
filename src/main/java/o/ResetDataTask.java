/*
 * Task that, when executed, asks the registry's service to reset data, passing the callback
 * inherited from TaskBase.
 */
package o;

final class ResetDataTask extends TaskBase {
    final ActivityRegistry registry;

    ResetDataTask(ActivityRegistry taskExecutor) {
        super(taskExecutor, true);
        this.registry = taskExecutor;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).resetData(this.callback);
    }
}
