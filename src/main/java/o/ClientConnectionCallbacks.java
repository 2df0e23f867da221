/*
 * Tracks the sign-in stage of one client connection, keyed by an ApiKey, and asks the client for
 * its remote service once sign-in is done and settings are known. Connection failures are posted
 * to the holder's handler as a SignInResultTask. Sign-in results arrive through onSignInSuccess
 * and onSignInFailed, and failures are forwarded to the ClientConnection registered under the same
 * key in the holder.
 */
package o;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

final class ClientConnectionCallbacks implements ServiceClient.ConnectionCallbacks, SignInCallbacks {
   final ContextHolder holder;
   private final ClientApi.Client client;
   private final ApiKey apiKey;
   private ClientSettings settings;
   private Set signInSet;
   private boolean signInDone;

   public ClientConnectionCallbacks(ContextHolder holder, ClientApi.Client client, ApiKey apiKey) {
      this.holder = holder;
      this.settings = null;
      this.signInSet = null;
      this.signInDone = false;
      this.client = client;
      this.apiKey = apiKey;
   }

   /**
    * Requests the service only when signInDone is set and settings are non-null, so either side
    * may arrive first; whichever completes the pair triggers the request.
    */
   final void dispatchSignIn() {
      ClientSettings clientSettings;
      if (this.signInDone && (clientSettings = this.settings) != null) {
         this.client.getRemoteService(clientSettings, this.signInSet);
      }

   }

   @Override
   public final void onConnectionFailed(ConnectionResult result) {
      ContextHolder.getHandler(this.holder).post(new SignInResultTask(this, result));
   }

   @Override
   public final void onSignInSuccess(ClientSettings settings, Set signInSet) {
      // A null settings or null set is not stored; it is turned into a failure with
      // ConnectionResult code 4.
      if (settings != null && signInSet != null) {
         this.settings = settings;
         this.signInSet = signInSet;
         this.dispatchSignIn();
      } else {
         Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
         this.onSignInFailed(new ConnectionResult(4));
      }

   }

   @Override
   public final void onSignInFailed(ConnectionResult result) {
      // If no connection is registered for this key, the failure is dropped.
      ClientConnection connection = (ClientConnection)ContextHolder.getClients(this.holder).get(this.apiKey);
      if (connection != null) {
         connection.onConnectionFailed(result);
      }

   }

   static void setSignInDone(ClientConnectionCallbacks callbacks, boolean done) {
      callbacks.signInDone = true;
   }

   static ApiKey getKey(ClientConnectionCallbacks callbacks) {
      return callbacks.apiKey;
   }

   static ClientApi.Client getClient(ClientConnectionCallbacks callbacks) {
      return callbacks.client;
   }
}
