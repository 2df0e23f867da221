/*
 * Task that asks the registry's service for user properties for an origin and name. It passes the
 * include-internal flag and the future that receives the reply. When the task fails, the future's
 * result is set to null, so null is what readers see then.
 */
package o;

final class GetUserPropertiesTask extends TaskBase {
    final ActivityRegistry registry;
    final String origin;
    final String name;
    final boolean includeInternal;
    final BundleFuture future;

    GetUserPropertiesTask(ActivityRegistry registry, String str, String str2, boolean z, BundleFuture future) {
        super(registry, true);
        this.registry = registry;
        this.origin = str;
        this.name = str2;
        this.includeInternal = z;
        this.future = future;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).getUserProperties(this.origin, this.name, this.includeInternal, this.future);
    }

    @Override
    protected final void onFailure() {
        this.future.setResult(null);
    }
}
