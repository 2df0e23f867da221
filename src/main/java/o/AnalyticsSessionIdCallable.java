/*
 * Wraps a FirebaseAnalytics instance as a Callable; call returns the result of
 * RemoteActionCompatParcelizer() on the object that FirebaseAnalytics.zza gives for that instance.
 */
package o;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AnalyticsSessionIdCallable implements Callable {
   final FirebaseAnalytics analytics;

   @Override
   public final java.lang.Object call() {
      return FirebaseAnalytics.zza(this.analytics).RemoteActionCompatParcelizer();
   }

   public AnalyticsSessionIdCallable(FirebaseAnalytics analytics) {
      this.analytics = analytics;
   }
}
