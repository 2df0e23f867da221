/*
 * Ties pending ApiKeys to an activity's lifecycle through a LifecycleFragment stored under the tag
 * ConnectionlessLifecycleHelper. attach reuses the fragment already present for that tag or
 * creates one, adds the key, and registers the helper with the ContextHolder. onStart and onResume
 * register it again while keys remain, onStop and onDestroy report back to the holder, and
 * connection failures go to its onError.
 */
package o;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionlessLifecycleHelper extends LifecycleFragment {
   private final ArraySet pendingKeys;
   private final ContextHolder callbacks;

   ConnectionlessLifecycleHelper(LifecycleDelegate delegate, ContextHolder callbacks, ApiAvailability availability) {
      super(delegate, availability);
      this.pendingKeys = new ArraySet();
      this.callbacks = callbacks;
      // Registering under the tag lets a later attach find this same instance through
      // findFragment.
      this.lifecycleDelegate.addCallback("ConnectionlessLifecycleHelper", this);
   }

   /**
    * Re-registers only while keys are pending; an empty set skips registration.
    */
   private final void checkPending() {
      if (!this.pendingKeys.isEmpty()) {
         this.callbacks.register(this);
      }

   }

   public static void attach(Activity activity, ContextHolder callbacks, ApiKey apiKey) {
      LifecycleDelegate delegate = getLifecycleDelegate(activity);
      ConnectionlessLifecycleHelper helper = delegate.findFragment("ConnectionlessLifecycleHelper", ConnectionlessLifecycleHelper.class);
      if (helper == null) {
         helper = new ConnectionlessLifecycleHelper(delegate, callbacks, ApiAvailability.getInstance());
      }

      // A null key is rejected here before anything is added.
      Preconditions.checkNotNull(apiKey, "ApiKey cannot be null");
      helper.pendingKeys.add(apiKey);
      callbacks.register(helper);
   }

   @Override
   public final void onStart() {
      super.onStart();
      this.checkPending();
   }

   @Override
   protected final void onDestroy() {
      this.callbacks.cancel();
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.checkPending();
   }

   @Override
   public final void onStop() {
      super.onStop();
      this.callbacks.onStop(this);
   }

   @Override
   protected final void onConnectionFailed(ConnectionResult result, int code) {
      this.callbacks.onError(result, code);
   }

   final ArraySet getPendingKeys() {
      return this.pendingKeys;
   }
}
