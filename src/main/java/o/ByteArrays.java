/*
 * Holds one shared zero-length byte array, so callers need not allocate one.
 */
package o;

public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];
}
