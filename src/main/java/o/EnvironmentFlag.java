/*
 * Decodes a bit mask into the set of named flags, where each flag owns a single bit value.
 */
package o;

import java.util.EnumSet;

public enum EnvironmentFlag {
    UNRECOGNIZED_FLAG_PRESENT(0x1), WAS_BUFFERED(0x2);

    private final long value;

    private EnvironmentFlag(long value) {
        this.value = value;
    }

    public long getValue(){return value;}

    public static EnumSet<EnvironmentFlag> decode(long bits) {
        EnumSet<EnvironmentFlag> result = EnumSet.noneOf(EnvironmentFlag.class);

        for (EnvironmentFlag flag : values()) {
            long flagBits = flag.getValue();
            if ((bits & flagBits) == flagBits) {
                result.add(flag);
                // Clearing matched bits leaves only unknown ones. For example, 0x6 matches
                // WAS_BUFFERED (0x2) and leaves 0x4, so UNRECOGNIZED_FLAG_PRESENT is added as
                // well.
                bits -= flagBits;
            }
        }

        // Bits left over belong to no known flag
        if (bits != 0) {
            result.add(UNRECOGNIZED_FLAG_PRESENT);
        }

        return result;
    }
}
