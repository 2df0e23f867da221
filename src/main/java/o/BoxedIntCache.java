/*
 * Hands out shared Integer objects for -2000 to 1999 from a table filled once at class load.
 */
package o;

class BoxedIntCache {

    private final static int MAX = 2000;
    private final static Integer[] cache = new Integer[MAX * 2];

    static {
        for (int i = 0; i < cache.length; i++) {
            cache[i] = i - MAX;
        }
    }

    public static Integer box(int value) {
        if (value < -MAX || value > MAX - 1) {
            return value;
        } else {
            // Slot is value + 2000, so -2000 maps to 0.
            return cache[value + MAX];
        }
    }
}
