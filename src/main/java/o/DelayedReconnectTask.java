/*
 * Runnable wrapper that calls reconnect on its ClientConnection when run.
 */
package o;

final class DelayedReconnectTask implements Runnable {
   final ClientConnection connection;

   @Override
   public final void run() {
      this.connection.reconnect();
   }

   DelayedReconnectTask(ClientConnection connection) {
      this.connection = connection;
   }
}
