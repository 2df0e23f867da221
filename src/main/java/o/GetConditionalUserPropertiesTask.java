/*
 * Task that asks the registry's service for conditional user properties for an origin and prefix,
 * naming the future as the reply target. If the task fails, the future is given null instead, so
 * readers must treat null as no data.
 */
package o;

final class GetConditionalUserPropertiesTask extends TaskBase {
    final ActivityRegistry registry;
    final String origin;
    final String prefix;
    final BundleFuture future;

    GetConditionalUserPropertiesTask(ActivityRegistry registry, String origin, String str, BundleFuture future) {
        super(registry, true);
        this.registry = registry;
        this.origin = origin;
        this.prefix = str;
        this.future = future;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).getConditionalUserProperties(this.origin, this.prefix, this.future);
    }

    @Override
    protected final void onFailure() {
        this.future.setResult(null);
    }
}
