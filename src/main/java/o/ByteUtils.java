package o;

public class ByteUtils {
    /**
     * Text (UTF-8) of zlib-compressed data, such as the UTFGrid of an MBTiles map.
     *
     * @throws java.io.IOException when the data is not zlib-compressed
     */
    public static String decompressToString(byte[] data) throws java.io.IOException {
        java.util.zip.InflaterInputStream input =
                new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(data));
        try {
            java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            input.close();
        }
    }

    // index of the byte pair 3, 2, or -1 when missing
    static int indexOfMarker(byte[] data) {
        // Stops one short of the end so data[i + 1] stays in bounds; arrays shorter than 2 return
        // -1.
        for (int i = 0; i < data.length - 1; i++) {
            if (data[i] == (byte) 3 && data[i + 1] == (byte) 2) {
                return i;
            }
        }
        return -1;
    }

    static byte checksum(byte[] data, int off, int len) {
        // Starts from 0 over data[off] up to data[off + len - 1]; len 0 returns 0.
        byte crc = 0;
        for (int i = off; i < off + len; i++) {
            crc = crcStep(crc, data[i]);
        }
        return crc;
    }

    /** The byte's bits under the mask, as an int; a mask of 255 gives the unsigned value. */
    public static int and(byte b, int mask) { return b & mask; }

    static int unsigned(byte b) {
        // Maps the signed byte to 0..255, e.g. -1 becomes 255.
        return ((int) b) & 255;
    }

    static int toShort(byte lowByte, byte highByte) {
        int result = unsigned(lowByte) + (unsigned(highByte) << 8);
        if ((highByte & 128) != 0) {
            result = -(65536 - result);
        }
        return result;
    }

    // one CRC-8 step with the reflected polynomial 0x8C
    private static byte crcStep(byte current, byte in) {
        int crc = (current ^ in) & 255;
        for (int i = 0; i < 8; i++) {
            int lsb = crc & 1;
            crc >>= 1;
            if (lsb != 0) {
                crc ^= 140;
            }
        }
        return (byte) crc;
    }
}
