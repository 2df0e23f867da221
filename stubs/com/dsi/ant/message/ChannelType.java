/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public enum ChannelType {
    BIDIRECTIONAL_SLAVE(0x00),
    BIDIRECTIONAL_MASTER(0x10),
    SHARED_BIDIRECTIONAL_SLAVE(0x20),
    SHARED_BIDIRECTIONAL_MASTER(0x30),
    SLAVE_RECEIVE_ONLY(0x40),
    MASTER_TRANSMIT_ONLY(0x50),
    UNKNOWN(0xFF);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    public int getRawValue() {
        return value;
    }

    public static ChannelType fromValue(int value) {
        for (ChannelType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
