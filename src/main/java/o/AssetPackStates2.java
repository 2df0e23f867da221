/*
 * Holds a total byte count and a map of pack states keyed by name, and defines value equality over
 * just these two. It compares against any aDH through its accessors, so another aDH with the same
 * values counts as equal.
 */
package o;

import com.google.android.play.core.assetpacks.AssetPackState;
import java.util.Map;

final class AssetPackStates2 extends aDH {

  private final long totalBytes;
  private final Map packStates;

  @Override
  public final long MediaBrowserCompat$CustomActionResultReceiver() {
    return totalBytes;
  }

  @Override
  public final Map<String, AssetPackState> read() {
    return packStates;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else {
      if (obj instanceof aDH) {
        aDH states = (aDH) obj;
        if (totalBytes == states.MediaBrowserCompat$CustomActionResultReceiver() && packStates.equals(states.read())) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public final int hashCode() {
    long bytes = totalBytes;
    // Folds the 64-bit count into 32 bits by XORing its two halves; for 2^32 + 5 this gives 1 ^ 5
    // = 4.
    int bytesHash = (int) (bytes ^ bytes >>> 32);
    return packStates.hashCode() ^ (bytesHash ^ 0xf4243) * 1000003;
  }

  @Override
  public final String toString() {
    long bytes = totalBytes;
    String str = packStates.toString();
    // The 61 covers the fixed text, and a longer number just makes the builder grow.
    return (new StringBuilder(str.length() + 61)).append("AssetPackStates{totalBytes=").append(
        bytes).append(", packStates=").append(str).append("}").toString();
  }

  AssetPackStates2(long totalBytes, Map packStates) {
    this.totalBytes = totalBytes;
    this.packStates = packStates;
  }
}
