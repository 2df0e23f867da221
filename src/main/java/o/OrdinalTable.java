/*
 * Lookup table built once at class load: calling InvokeMethod.values() first initializes that
 * enum, then ordinals[0..6] receive the permutation 6, 7, 3, 1, 2, 4, 5.
 */
package o;

final class OrdinalTable {
    static final int[] ordinals;

    static {
        InvokeMethod.values();
        ordinals = new int[7];
        try {
            // Example: index 3 maps to 1 and index 0 to 6; each value from 1 to 7 appears exactly
            // once.
            ordinals[3] = 1;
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
