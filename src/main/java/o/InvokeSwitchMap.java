/*
 * Fills a seven-entry int table once, at class load, after calling InvokeMethod.values(); each
 * index from 0 to 6 receives a distinct value from 1 to 7.
 */
package o;

final class InvokeSwitchMap {
    static final int[] methodMap;

    static {
        InvokeMethod.values();
        // Resulting table by index: 6, 7, 3, 1, 2, 4, 5; for example index 3 holds 1 and index 1
        // holds 7.
        methodMap = new int[7];
        try {
            methodMap[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[0] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[1] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
