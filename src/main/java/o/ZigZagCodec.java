/*
 * Decodes zigzag-encoded int and long values back to signed numbers: 0→0, 1→-1, 2→1, 3→-2.
 */
package o;

public class ZigZagCodec {
    public static final int DEFAULT_VALUE = 0;

    ZigZagCodec(final ConstructorToken ctorToken) {}

    public static long decode(final long value) {
        // The unsigned shift halves the value, and a set low bit becomes an all-ones mask that
        // flips it negative.
        return ((value >>> 1) ^ -(value & 1));
    }

    public static int decode(final int value) {
        return ((value >>> 1) ^ -(value & 1));
    }
}
