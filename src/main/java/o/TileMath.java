package o;

public abstract class TileMath {
   /**
    * encode and decodeFine share one factor, so decodeFine(encode(v)) differs from v by at most
    * half a unit.
    */
   public static int encode(double v) {
      return (int)Math.round(v / 3.7450702829239286E-7);
   }

   /**
    * Uses a different factor from encode, so it is not encode's inverse.
    */
   public static double decodeCoarse(int v) {
      return (double)v * 2.1457672119140625E-5;
   }

   public static double decodeFine(int v) {
      return (double)v * 3.7450702829239286E-7;
   }

   /** Degrees to map units, as {@link #encode}. */
   public static int snap(double v) { return encode(v); }

   /** Map units to degrees, as {@link #decodeFine}. */
   public static double toDouble(int v) { return decodeFine(v); }

   /**
    * Both ends of each range are inclusive.
    */
   public static boolean contains(int x, int y, int minX, int maxX, int minY, int maxY) {
      return x >= minX && x <= maxX && y >= minY && y <= maxY;
   }

   // True when the two bounding boxes share at least one point.
   public static boolean overlaps(int minY, int maxY, int minX, int maxX, int otherMinY, int otherMaxY, int otherMinX, int otherMaxX) {
      return minY <= otherMaxY && maxY >= otherMinY && minX <= otherMaxX && maxX >= otherMinX;
   }
}
