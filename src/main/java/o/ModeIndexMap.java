/*
 * Fills a seven-slot table, indexed by mode ordinal, with distinct indices 1 to 7; for example,
 * ordinal 3 maps to 1.
 */
package o;

final class ModeIndexMap {
  // Lookup table from mode ordinals to switch indices.
  static final int[] MODE_INDICES;

  static {
    // Calling values() forces InvokeMethod's class initialization before the table is filled.
    InvokeMethod.values();
    MODE_INDICES = new int[7];
    try {
      MODE_INDICES[3] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[4] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[2] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[5] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[6] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[0] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      MODE_INDICES[1] = 7;
    } catch (NoSuchFieldError e) {}
  }
}
