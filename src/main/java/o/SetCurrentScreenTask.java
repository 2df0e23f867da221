/*
 * Task that reports the current screen to the registry's service, with screen name, screen class
 * and the inherited callback.
 */
package o;

import android.app.Activity;

final class SetCurrentScreenTask extends TaskBase {
    final ActivityRegistry registry;
    final Activity activity;
    final String screenName;
    final String screenClass;

    SetCurrentScreenTask(ActivityRegistry registry, Activity activity, String str, String str2) {
        super(registry, true);
        this.registry = registry;
        this.activity = activity;
        this.screenName = str;
        this.screenClass = str2;
    }

    @Override
    final void execute() {
        // The Activity is not sent as is: Wrapper.wrap converts it first, while name and class
        // pass through unchanged.
        Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setCurrentScreen(Wrapper.wrap(this.activity), this.screenName, this.screenClass, this.callback);
    }
}
