/*
 * Task that sends a user id string to the registry's service with the inherited callback, looking
 * the service up only when execute runs.
 */
package o;

final class SetUserIdTask extends TaskBase {
    final ActivityRegistry registry;
    final String userId;

    SetUserIdTask(ActivityRegistry registry, String str) {
        super(registry, true);
        this.registry = registry;
        this.userId = str;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setUserId(this.userId, this.callback);
    }
}
