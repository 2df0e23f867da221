package o;

/**
 * Holds the activity registry and declares no methods of its own.
 */
public final class ListenerHolder2 implements CompletionListener {
   final ActivityRegistry activityRegistry;

   public ListenerHolder2(ActivityRegistry activityRegistry) {
      this.activityRegistry = activityRegistry;
   }
}
