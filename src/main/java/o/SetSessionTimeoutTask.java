/*
 * Task that passes its long timeout unchanged to the registry service's setSessionTimeout; that
 * call takes no callback.
 */
package o;

final class SetSessionTimeoutTask extends TaskBase {
    final ActivityRegistry registry;
    final long timeout;

    SetSessionTimeoutTask(ActivityRegistry registry, long j) {
        super(registry, true);
        this.registry = registry;
        this.timeout = j;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setSessionTimeout(this.timeout);
    }
}
