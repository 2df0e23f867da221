/*
 * Task that sends a Bundle of default event parameters to the registry's service with the
 * inherited callback. Only the reference is stored, so changes made to the Bundle before execute
 * runs are what the service receives.
 */
package o;

import android.os.Bundle;

final class SetDefaultEventParamsTask extends TaskBase {
    final ActivityRegistry registry;
    final Bundle params;

    SetDefaultEventParamsTask(ActivityRegistry registry, Bundle bundle) {
        super(registry, true);
        this.registry = registry;
        this.params = bundle;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setDefaultEventParams(this.params, this.callback);
    }
}
