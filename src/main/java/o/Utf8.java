package o;

/**
 * UTF-8 helpers of the UTF-8 validators ({@link AbstractUtf8Processor}): the state of a multi-byte
 * sequence cut off by the end of the checked range.
 */
final class Utf8 {

    /** State of a malformed sequence. */
    static final int MALFORMED = -1;

    private Utf8() {
    }

    /**
     * State of the incomplete sequence whose lead byte is {@code bytes[index - 1]} and whose
     * remaining bytes run from {@code index} to {@code limit} (none, one or two of them): the lead
     * and the bytes present packed into one int (lead in the lowest byte), or {@link #MALFORMED}
     * when one of them can't start or continue a sequence.
     */
    static int incompleteStateFor(byte[] bytes, int index, int limit) {
        int byte1 = bytes[index - 1];
        switch (limit - index) {
            case 0:
                return incompleteStateFor(byte1);
            case 1:
                return incompleteStateFor(byte1, bytes[index]);
            case 2:
                return incompleteStateFor(byte1, bytes[index], bytes[index + 1]);
            default:
                throw new AssertionError();
        }
    }

    /** A lead above 0xF4 starts no valid sequence. */
    private static int incompleteStateFor(int byte1) {
        return (byte1 > (byte) 0xF4) ? MALFORMED : byte1;
    }

    /** Continuation bytes lie in 0x80..0xBF. */
    private static int incompleteStateFor(int byte1, int byte2) {
        return (byte1 > (byte) 0xF4 || byte2 > (byte) 0xBF) ? MALFORMED : byte1 ^ (byte2 << 8);
    }

    private static int incompleteStateFor(int byte1, int byte2, int byte3) {
        return (byte1 > (byte) 0xF4 || byte2 > (byte) 0xBF || byte3 > (byte) 0xBF)
                ? MALFORMED
                : byte1 ^ (byte2 << 8) ^ (byte3 << 16);
    }
}
