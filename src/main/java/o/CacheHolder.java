/*
 * Holds one static, process-wide CacheMap that can only be cleared.
 */
package o;

import java.util.Map;

public final class CacheHolder {

  private static final Map cache = new CacheMap<>();

  public static void clear() {
    cache.clear();
  }
}
