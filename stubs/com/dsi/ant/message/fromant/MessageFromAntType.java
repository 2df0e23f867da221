/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ipc.AntMessageParcel;

/**
 * Types of messages from the chip to the host, with their IDs. The radio service hands received
 * messages over as [AntMessageParcel]s; [createAntMessage] turns one into its message class.
 */
public enum MessageFromAntType {
    CHANNEL_EVENT(0x40), CHANNEL_RESPONSE(0x40), CHANNEL_STATUS(0x52), CHANNEL_ID(0x51),
    SERIAL_NUMBER(0x61), BROADCAST_DATA(0x4E), ACKNOWLEDGED_DATA(0x4F), BURST_TRANSFER_DATA(0x50),
    OTHER(0x00);

    private final int messageId;

    MessageFromAntType(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * The message class for a received parcel, with the parcel's content as its data; null for a
     * message type the project has no class for.
     */
    public static AntMessageFromAnt createAntMessage(AntMessageParcel parcel) {
        AntMessageFromAnt message;
        switch (parcel.getMessageId()) {
            case 0x4E: message = new BroadcastDataMessage(); break;
            case 0x4F: message = new AcknowledgedDataMessage(); break;
            case 0x51: message = new ChannelIdMessage(); break;
            case 0x52: message = new ChannelStatusMessage(); break;
            case 0x61: message = new SerialNumberMessage(); break;
            default: return null;
        }
        message.data = parcel.getData().clone();
        return message;
    }
}
