/*
 * Wraps a GoogleApiClient for APIs that run without a connection. getLooper and enqueue delegate
 * to the wrapped client, listener registration and unregistration do nothing, and the superclass
 * carries a fixed message for unsupported calls.
 */
package o;

import android.os.Looper;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class ConnectionlessGoogleApiClient extends UnsupportedConnectionlessOperation {
   @NotOnlyInitialized
   private final GoogleApiClient client;

   public ConnectionlessGoogleApiClient(GoogleApiClient client) {
      super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
      this.client = client;
   }

   @Override
   public final Looper getLooper() {
      return this.client.getLooper();
   }

   @Override
   public final void registerListener(TaskHost host) {
   }

   @Override
   public final void unregisterListener(TaskHost host) {
   }

   @Override
   public final <A extends ClientApi.AnyClient, T extends ApiCalls.ApiRequest<? extends ApiResult, A>> T enqueue(T request) {
      return this.client.enqueue(request);
   }
}
