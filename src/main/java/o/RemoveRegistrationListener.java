/*
 * When the task completes, removes this completion source from the registry's collection of
 * sources; whether the task succeeded is not checked.
 */
package o;

final class RemoveRegistrationListener implements CompletionSource {
   final ListenerRegistry registry;
   final TaskCompletionSource2 registration;

   @Override
   public final void onComplete(Task3 task) {
      ListenerRegistry.getCompletionSources(this.registry).remove(this.registration);
   }

   RemoveRegistrationListener(ListenerRegistry registry, TaskCompletionSource2 registration) {
      this.registry = registry;
      this.registration = registration;
   }
}
