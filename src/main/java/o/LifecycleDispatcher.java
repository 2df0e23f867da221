/*
 * Turns each activity lifecycle callback into a task posted to the shared ActivityRegistry, with
 * the activity and any bundle captured in the task. Saving instance state alone waits on a result:
 * its task gets a BundleFuture, and the bundle that comes back is merged into the outgoing state.
 */
package o;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The dispatcher that listens to {@link Application.ActivityLifecycleCallbacks} events and
 * posts them as tasks to the {@link ActivityRegistry}.
 */
final class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
  /**
   * Tasks reach the registry through this field, as PauseTask's constructor and run method do.
   */
  final ActivityRegistry registry;

  LifecycleDispatcher(ActivityRegistry registry) {
    this.registry = registry;
  }

  @Override
  public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    ActivityRegistry.post(registry, new CreateTask(this, savedInstanceState, activity));
  }

  @Override
  public final void onActivityStarted(final Activity activity) {
    ActivityRegistry.post(registry, new StartTask(this, activity));
  }

  @Override
  public final void onActivityResumed(final Activity activity) {
    ActivityRegistry.post(registry, new ResumeTask(this, activity));
  }

  @Override
  public final void onActivityPaused(final Activity activity) {
    ActivityRegistry.post(registry, new PauseTask(this, activity));
  }

  @Override
  public final void onActivityStopped(final Activity activity) {
    ActivityRegistry.post(registry, new StopTask(this, activity));
  }

  @Override
  public final void onActivitySaveInstanceState(
      final Activity activity, final Bundle outState) {
    BundleFuture bundleFuture = new BundleFuture();
    ActivityRegistry.post(registry, new SaveStateTask(this, activity, bundleFuture));
    // Passes a 50 ms limit to the wait on the future; a null result leaves outState as the
    // framework supplied it.
    Bundle bundleResult = bundleFuture.await(50L);
    if (bundleResult != null) {
      outState.putAll(bundleResult);
    }
  }

  @Override
  public final void onActivityDestroyed(final Activity activity) {
    ActivityRegistry.post(registry, new DestroyTask(this, activity));
  }
}
