/*
 * Fills a lookup table once, at class load, for use by switch statements. Slots never assigned
 * keep the value 0.
 */
package o;

final class FieldTypeMap {
    // Maps FieldType ordinals to the case numbers used in switches
    static final int[] ordinals;

    static {
        // Calling values() loads FieldType before the table is filled.
        FieldType.values();
        int[] table = new int[7];
        ordinals = table;
        try {
            // Each assignment sits in its own try block, so an error leaves the other slots
            // intact. For example, ordinal 3 maps to case 1.
            table[3] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[4] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[0] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
