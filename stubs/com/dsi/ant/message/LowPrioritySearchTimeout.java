/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public enum LowPrioritySearchTimeout {
    DISABLED(0), TWO_AND_A_HALF_SECONDS(2500), FIVE_SECONDS(5000), TEN_SECONDS(10000),
    TWENTY_FIVE_SECONDS(25000), MAX(637500);

    private final int milliseconds;

    LowPrioritySearchTimeout(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    /** The longest timeout not above [ms]. */
    public static LowPrioritySearchTimeout fromMilliseconds(int ms) {
        LowPrioritySearchTimeout best = DISABLED;
        for (LowPrioritySearchTimeout t : values()) {
            if (t.milliseconds <= ms) {
                best = t;
            }
        }
        return best;
    }
}
