/*
 * Immutable holder for a single scale factor, returned by TileReader.getScale.
 */
package o;

public class CoordinateScale {
   public final double scale;

   public CoordinateScale(double scale) {
      this.scale = scale;
   }
}
