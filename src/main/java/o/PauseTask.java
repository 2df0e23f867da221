/*
 * A posted task that, when run, hands the paused activity, wrapped in an object handle, and the
 * task's event time to the registry's host.
 */
package o;

import android.app.Activity;

final class PauseTask extends ActivityTask {
  final LifecycleDispatcher dispatcher;
  final Activity activity;

  PauseTask(LifecycleDispatcher dispatcher, final Activity activity) {
    super(dispatcher.registry, true);
    this.dispatcher = dispatcher;
    this.activity = activity;
  }

  @Override
  final void run() {
    Checks.checkNotNull(ActivityRegistry.getHost(dispatcher.registry))
        .attach(ObjectHandles.wrap(activity), eventTime);
  }
}
