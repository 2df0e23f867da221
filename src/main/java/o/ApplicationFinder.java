package o;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Navigates through the ContextWrappers to find the Application context, by looking for the base
 * context of the class {@code android.app.Application}.
 */
public final class ApplicationFinder {
  public static Application find(Context context) {
    // Walks getBaseContext until an Application appears; a base that is not a ContextWrapper, or
    // null, ends the walk and throws.
    if (context instanceof Application) {
      return (Application) context;
    } else {
      Context current = context;
      while (current instanceof ContextWrapper) {
        current = ((ContextWrapper) current).getBaseContext();
        if (current instanceof Application) {
          return (Application) current;
        }
      }
      throw new java.lang.IllegalStateException(
          "Could not find an Application in the given context: " + context);
    }
  }
}
