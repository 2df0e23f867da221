/*
 * Base for calls that act on a listener. It keeps the ListenerHolder key identifying that
 * listener, and subclasses perform the call in doExecute, completing the Boolean task source.
 */
package o;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ListenerMethod<A extends Api.AnyClient, L> {
   private final ListenerHolder.ListenerKey listenerKey;

   protected ListenerMethod(ListenerHolder.ListenerKey<L> listenerKey) {
      this.listenerKey = listenerKey;
   }

   public ListenerHolder.ListenerKey<L> getListenerKey() {
      return this.listenerKey;
   }

   protected abstract void doExecute(A client, TaskCompletionSource<Boolean> source);
}
