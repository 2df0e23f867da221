/*
 * A ThreadPoolExecutor with no core threads and at most one thread, whose idle thread ends after
 * 30 of the given time unit.
 */
package o;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BoundedExecutor extends ThreadPoolExecutor {
   public BoundedExecutor(FirebaseAnalytics analytics, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue queue) {
      // Tasks queue in the given queue while the single thread is busy.
      super(0, 1, 30L, unit, queue);
   }
}
