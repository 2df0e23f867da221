/*
 * Wraps an Android Context, returning it directly or passing it to SessionRegistry.create each
 * time sessionRegistry is called.
 */
package o;

import android.content.Context;

public final class AppContextHolder {
   private final Context context;

   final SessionRegistry sessionRegistry() {
      return SessionRegistry.create(this.context);
   }

   AppContextHolder(Context context) {
      this.context = context;
   }

   final Context context() {
      return this.context;
   }
}
