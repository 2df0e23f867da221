package o;

/**
 * Identifies a listener by its key. Execution reports a Boolean through the completion source.
 */
public abstract class ListenerMethod<A extends ClientApi.AnyClient, L> {
   private final ListenerHolder.ListenerKey listenerKey;

   protected ListenerMethod(ListenerHolder.ListenerKey<L> listenerKey) {
      this.listenerKey = listenerKey;
   }

   public ListenerHolder.ListenerKey<L> getListenerKey() {
      return this.listenerKey;
   }

   protected abstract void doExecute(A client, TaskCompletionSource2<Boolean> source);
}
