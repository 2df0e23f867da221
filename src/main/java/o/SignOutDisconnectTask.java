/*
 * Disconnects the connection's client with a reason built from the client's class name and a
 * sign-out note, for example "Foo disconnecting because it was signed out."
 */
package o;

final class SignOutDisconnectTask implements Runnable {
   final SignOutCallback callback;

   @Override
   public final void run() {
      ClientConnection connection = this.callback.connection;
      ClientConnection.getClient(connection).disconnect(String.valueOf(ClientConnection.getClient(connection).getClass().getName()).concat(" disconnecting because it was signed out."));
   }

   SignOutDisconnectTask(SignOutCallback callback) {
      this.callback = callback;
   }
}
