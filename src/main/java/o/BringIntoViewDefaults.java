/*
 * Calls receiver.write with area and continuation, first setting area to null when the lowest bit
 * of i is set; a non-null obj throws UnsupportedOperationException instead.
 */
package o;

public final class BringIntoViewDefaults {
  public static java.lang.Object bringIntoViewDefault(AudioAttributesImplBaseParcelizer receiver, getUniqueId area, aXL continuation, int i, java.lang.Object obj) {
    if (obj == null) {
      if ((i & 1) != 0) {
        area = null;
      }
      return receiver.write(area, continuation);
    }
    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bringIntoView");
  }
}
