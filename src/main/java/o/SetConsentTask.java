/*
 * Task that hands a consent Bundle and the inherited callback to the registry's service. The
 * service is looked up on each execute, not at construction.
 */
package o;

import android.os.Bundle;

final class SetConsentTask extends TaskBase {
    final ActivityRegistry registry;
    final Bundle params;

    SetConsentTask(ActivityRegistry registry, Bundle bundle) {
        super(registry, true);
        this.registry = registry;
        this.params = bundle;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setConsent(this.params, this.callback);
    }
}
