/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message.fromhost;

/**
 * Types of messages from the host to the chip, with their IDs.
 */
public enum MessageFromHostType {
    UNASSIGN_CHANNEL(0x41), ASSIGN_CHANNEL(0x42), CHANNEL_ID(0x51), CHANNEL_PERIOD(0x43),
    CHANNEL_SEARCH_TIMEOUT(0x44), CHANNEL_RF_FREQUENCY(0x45), ADD_CHANNEL_ID_TO_LIST(0x59),
    CONFIG_ID_LIST(0x5A), CHANNEL_SEARCH_PRIORITY(0x75), LOW_PRIORITY_SEARCH_TIMEOUT(0x63),
    FREQUENCY_AGILITY(0x70), LIB_CONFIG(0x6E), CONFIGURE_EVENT_BUFFER(0x74), CRYSTAL_ENABLE(0x6D),
    CW_INIT(0x53), OPEN_CHANNEL(0x4B), CLOSE_CHANNEL(0x4C), BROADCAST_DATA(0x4E),
    ACKNOWLEDGED_DATA(0x4F), BURST_TRANSFER_DATA(0x50), LOAD_STORE_ENCRYPTION_KEY(0x83);

    private final int id;

    MessageFromHostType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
