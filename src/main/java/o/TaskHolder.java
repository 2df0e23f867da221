package o;

/**
 * Pairs a completion source with its API key. This class only reads the two fields.
 */
final class TaskHolder {
   private TaskCompletionSource2 task;
   private ApiKey apiKey;

   public final TaskCompletionSource2 getTask() {
      return this.task;
   }

   public final ApiKey getApiKey() {
      return this.apiKey;
   }
}
