/*
 * Looks up the app's own version code once and caches it. The check and the lookup run under the
 * instance's lock, so concurrent first calls query the package manager only once.
 */
package o;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.logging.Logger;

final class PackageStateCache {

  private static final Logger LOGGER = new Logger("PackageStateCache");
  private final Context context;
  private int cachedVersionCode = -1;

  PackageStateCache(Context context) {
    this.context = context;
  }

  public final int versionCode() {
    synchronized (this) {
      // -1 marks not loaded. If the package is not found, the value stays -1, the lookup is tried
      // again on the next call, and -1 is returned until then.
      if (cachedVersionCode == -1) {
        try {
          cachedVersionCode =
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
          LOGGER.e("The current version of the app could not be retrieved");
        }
      }
      return cachedVersionCode;
    }
  }


}
