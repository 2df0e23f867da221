/*
 * Holds a table, filled once when the class loads, that turns an operation's ordinal into the case
 * label that a switch uses.
 */
package o;

final class EnumMapping {
    // Maps operation ordinals to switch case labels.
    static final int[] SWITCH_MAP;

    static {
        // Calling values() makes InvokeMethod initialize before the table is filled.
        InvokeMethod.values();
        SWITCH_MAP = new int[7];
        try {
            // For example, ordinal 3 maps to label 1 and ordinal 0 maps to label 6, so all seven
            // slots get a label from 1 to 7.
            SWITCH_MAP[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[0] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[1] = 7;
        } catch (NoSuchFieldError e) {}
    }

    EnumMapping() {
    }
}
