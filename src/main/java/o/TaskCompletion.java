/*
 * Completes a task source from a Status: a successful status sets the given result, and any other
 * status sets the exception built by StatusErrors.fromStatus. The Void form passes null as the
 * result.
 */
package o;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskCompletion {
   public static void setResult(Status status, TaskCompletionSource<Void> source) {
      setResultOrException(status, null, source);
   }

   public static <ResultT> void setResultOrException(Status status, ResultT result, TaskCompletionSource<ResultT> source) {
      if (status.isSuccess()) {
         source.setResult(result);
      } else {
         source.setException(StatusErrors.fromStatus(status));
      }
   }
}
