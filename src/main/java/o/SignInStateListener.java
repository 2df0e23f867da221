/*
 * Forwards each state change to the holder's handler as message code 1 with the boolean as its
 * object, so the handler processes it on its own thread.
 */
package o;

final class SignInStateListener implements BackgroundMonitor.Callback {
   final ContextHolder owner;

   @Override
   public final void onStateChanged(boolean state) {
      ContextHolder holder = this.owner;
      ContextHolder.getHandler(holder).sendMessage(ContextHolder.getHandler(holder).obtainMessage(1, state));
   }

   SignInStateListener(ContextHolder owner) {
      this.owner = owner;
   }
}
