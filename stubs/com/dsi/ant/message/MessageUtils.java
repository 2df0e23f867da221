/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public final class MessageUtils {

    private MessageUtils() {
    }

    public static void putByte(int value, byte[] dst, int pos) {
        dst[pos] = (byte) value;
    }

    /** Put [numBytes] bytes of [value], little-endian, at [pos]. */
    public static void putNumber(long value, byte[] dst, int numBytes, int pos) {
        for (int i = 0; i < numBytes && pos + i < dst.length; i++) {
            dst[pos + i] = (byte) (value >> (8 * i));
        }
    }

    public static void putBoolean(boolean value, byte[] dst, int pos) {
        dst[pos] = (byte) (value ? 1 : 0);
    }

    /** Read [numBytes] bytes, little-endian, at [pos] as unsigned number. */
    public static long numberFromBytes(byte[] src, int pos, int numBytes) {
        long v = 0;
        for (int i = numBytes - 1; i >= 0; i--) {
            v = (v << 8) | (src[pos + i] & 0xFF);
        }
        return v;
    }

    public static boolean isFlagSet(int flag, int value) {
        return (value & flag) == flag;
    }

    public static boolean inRange(long value, long min, long max) {
        return value >= min && value <= max;
    }

    public static String toHexString(int value) {
        return String.format("0x%02X", value & 0xFF);
    }

    public static String intToHexString(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.append(']').toString();
    }

    public static String arrayToHexString(byte[] data) {
        return bytesToHexString(data);
    }
}
