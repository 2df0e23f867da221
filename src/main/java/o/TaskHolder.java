/*
 * Pairs a TaskCompletionSource with an ApiKey and exposes both through getters.
 */
package o;

import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

final class TaskHolder {
   private TaskCompletionSource task;
   private ApiKey apiKey;

   public final TaskCompletionSource getTask() {
      return this.task;
   }

   public final ApiKey getApiKey() {
      return this.apiKey;
   }
}
