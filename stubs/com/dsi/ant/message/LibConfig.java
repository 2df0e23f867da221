/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

/**
 * Which extended data the chip appends to received data messages.
 */
public final class LibConfig {

    private final boolean channelIdOutput;
    private final boolean rssiOutput;
    private final boolean timestampOutput;

    public LibConfig(boolean channelIdOutput, boolean rssiOutput, boolean timestampOutput) {
        this.channelIdOutput = channelIdOutput;
        this.rssiOutput = rssiOutput;
        this.timestampOutput = timestampOutput;
    }

    public boolean isChannelIdOutputEnabled() {
        return channelIdOutput;
    }

    public boolean isRssiOutputEnabled() {
        return rssiOutput;
    }

    public boolean isTimestampOutputEnabled() {
        return timestampOutput;
    }
}
