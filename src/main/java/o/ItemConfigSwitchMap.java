/*
 * Fills a seven-slot int table once at class load, after calling InvokeMethod.values(); slots 0 to
 * 6 get case labels 6, 7, 3, 1, 2, 4, 5, so for example CASES[3] is 1.
 */
package o;

// Switch table over the values of InvokeMethod.
final class ItemConfigSwitchMap {
    static final int[] CASES;

    static {
        InvokeMethod.values();
        CASES = new int[7];
        // Each store has its own try, so a NoSuchFieldError on one entry leaves that slot 0 and
        // the rest still filled.
        try {
            CASES[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[0] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[1] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
