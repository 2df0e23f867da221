/*
 * Runs one delayed callback per key and lets a later schedule or cancel replace or drop it. tasks
 * and callbacks are kept in step under lock: schedule fills both and queues the task on the
 * executor, while cancel and a firing task remove both.
 */
package o;

import java.util.HashMap;
import java.util.Map;

public class TaskScheduler {
   private static final String TAG = LogSupport.tag("WorkTimer");
   final Map<TaskKey, TimeoutTask> tasks = new HashMap<>();
   final Map<TaskKey, TaskScheduler.TimeoutCallback> callbacks = new HashMap<>();
   final Object lock = new Object();
   final DelayedExecutor executor;

   public TaskScheduler(DelayedExecutor executor) {
      this.executor = executor;
   }

   public void cancel(TaskKey key) {
      synchronized (this.lock) {
         if (this.tasks.remove(key) != null) {
            LogSupport.get();
            this.callbacks.remove(key);
         }
      }
   }

   public void schedule(TaskKey key, long delay, TaskScheduler.TimeoutCallback callback) {
      synchronized (this.lock) {
         LogSupport.get();
         // cancel re-enters the same lock, which Java monitors allow, so any earlier entry for
         // this key is dropped first.
         this.cancel(key);
         TimeoutTask task = new TimeoutTask(this, key);
         this.tasks.put(key, task);
         this.callbacks.put(key, callback);
         this.executor.runDelayed(delay, task);
      }
   }

   public static class TimeoutTask implements Runnable {
      private final TaskScheduler owner;
      private final TaskKey key;

      TimeoutTask(TaskScheduler owner, TaskKey key) {
         this.owner = owner;
         this.key = key;
      }

      @Override
      public void run() {
         synchronized (this.owner.lock) {
            // only notify if the task was not cancelled in the meantime
            if (this.owner.tasks.remove(this.key) != null) {
               TaskScheduler.TimeoutCallback callback = this.owner.callbacks.remove(this.key);
               if (callback != null) {
                  // The callback runs while the lock is held, so schedule or cancel calls from
                  // other threads wait until it returns.
                  callback.onTimeout(this.key);
               }
            } else {
               LogSupport.get();
            }
         }
      }
   }

   public interface TimeoutCallback {
      void onTimeout(TaskKey key);
   }
}
