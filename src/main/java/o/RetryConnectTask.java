/*
 * Runnable that passes the stored connection and the result code captured at construction to
 * ClientConnection.startRetry.
 */
package o;

final class RetryConnectTask implements Runnable {
   final ClientConnection connection;
   final int resultCode;

   @Override
   public final void run() {
      ClientConnection.startRetry(this.connection, this.resultCode);
   }

   RetryConnectTask(ClientConnection connection, int resultCode) {
      this.connection = connection;
      this.resultCode = resultCode;
   }
}
