/*
 * Handles a connection result on the holder's handler for the ClientConnection registered under
 * the callbacks' key, doing nothing if none is registered. On success it marks sign-in done and
 * then either dispatches sign-in, when the client requires it, or requests the remote service
 * directly with null settings and the client's scopes. Any other result goes to the connection's
 * onSignInFailed.
 */
package o;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

final class SignInResultTask implements Runnable {
   final ClientConnectionCallbacks callbacks;
   final ConnectionResult result;

   @Override
   public final void run() {
      ClientConnectionCallbacks owner = this.callbacks;
      ClientConnection connection = (ClientConnection)ContextHolder.getClients(owner.holder).get(ClientConnectionCallbacks.getKey(owner));
      if (connection == null) {
      } else if (this.result.isSuccess()) {
         ClientConnectionCallbacks.setSignInDone(this.callbacks, true);
         // When sign-in is required, dispatchSignIn still waits until onSignInSuccess has supplied
         // settings.
         if (ClientConnectionCallbacks.getClient(this.callbacks).requiresSignIn()) {
            this.callbacks.dispatchSignIn();
         } else {
            try {
               owner = this.callbacks;
               // A SecurityException here disconnects the client and reports failure with
               // ConnectionResult code 10.
               ClientConnectionCallbacks.getClient(owner).getRemoteService((ClientSettings)null, ClientConnectionCallbacks.getClient(owner).getScopes());
            } catch (SecurityException e) {
               Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
               ClientConnectionCallbacks.getClient(this.callbacks).disconnect("Failed to get service from broker.");
               connection.onSignInFailed(new ConnectionResult(10), (Exception)null);
            }
         }
      } else {
         connection.onSignInFailed(this.result, (Exception)null);
      }

   }

   SignInResultTask(ClientConnectionCallbacks callbacks, ConnectionResult result) {
      this.callbacks = callbacks;
      this.result = result;
   }
}
