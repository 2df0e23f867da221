/*
 * Task that forwards one event, with its origin, name and parameter Bundle, to the registry's
 * service when executed. Unlike the setter tasks, the service call takes no callback.
 */
package o;

import android.os.Bundle;

final class LogEventTask extends TaskBase {
    final ActivityRegistry registry;
    final String origin;
    final String name;
    final Bundle params;

    LogEventTask(ActivityRegistry registry, String str, String str2, Bundle bundle) {
        super(registry, true);
        this.registry = registry;
        this.origin = str;
        this.name = str2;
        this.params = bundle;
    }

    @Override
    final void execute() {
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).logEvent(this.origin, this.name, this.params);
    }
}
