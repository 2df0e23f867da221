/*
 * On sign-out, posts a SignOutDisconnectTask to the connection's holder handler, so the disconnect
 * runs there rather than on the caller's thread.
 */
package o;

final class SignOutCallback implements ServiceClient.SignOutListener {
   final ClientConnection connection;

   @Override
   public final void onSignOut() {
      ContextHolder.getHandler(this.connection.holder).post(new SignOutDisconnectTask(this));
   }

   SignOutCallback(ClientConnection connection) {
      this.connection = connection;
   }
}
