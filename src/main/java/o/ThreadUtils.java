/*
 * Reports whether the calling thread is running the main looper. The constructor ignores its
 * Context.
 */
package o;

import android.content.Context;
import android.os.Looper;

public final class ThreadUtils {
   ThreadUtils(Context context) {
   }

   public static final boolean isMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }
}
