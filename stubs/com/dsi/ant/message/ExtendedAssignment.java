/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

/**
 * Extended assignment flags of a channel.
 */
public final class ExtendedAssignment {

    private boolean backgroundScan;
    private boolean frequencyAgility;
    private boolean fastChannelInitiation;
    private boolean asyncTransmission;

    public void enableBackgroundScanning() {
        backgroundScan = true;
    }

    public void enableFrequencyAgility() {
        frequencyAgility = true;
    }

    public void enableFastChannelInitiation() {
        fastChannelInitiation = true;
    }

    public void enableAsyncTransmission() {
        asyncTransmission = true;
    }

    public int getFlagsByte() {
        return (backgroundScan ? 0x01 : 0) | (frequencyAgility ? 0x04 : 0)
                | (fastChannelInitiation ? 0x10 : 0) | (asyncTransmission ? 0x20 : 0);
    }

    @Override
    public String toString() {
        return "Extended assignment=" + MessageUtils.toHexString(getFlagsByte());
    }
}
