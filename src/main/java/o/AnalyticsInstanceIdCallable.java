/*
 * Wraps a FirebaseAnalytics instance as a Callable, so an executor can run it; call returns the
 * result of write() on the object that FirebaseAnalytics.zza gives for that instance.
 */
package o;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AnalyticsInstanceIdCallable implements Callable {
   final FirebaseAnalytics analytics;

   @Override
   public final java.lang.Object call() {
      return FirebaseAnalytics.zza(this.analytics).write();
   }

   public AnalyticsInstanceIdCallable(FirebaseAnalytics analytics) {
      this.analytics = analytics;
   }
}
