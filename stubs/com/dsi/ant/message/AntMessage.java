/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

/**
 * An ANT message: an ID and its content bytes.
 */
public abstract class AntMessage {

    /** ID of the message on the ANT serial interface. */
    public abstract int getMessageId();

    /** Content bytes of the message (for host messages, those it encodes). */
    public byte[] getData() {
        return getMessageBytes();
    }

    /** Content bytes as sent to the chip. */
    public byte[] getMessageBytes() {
        return getData();
    }

    /** Channel number: the first content byte. */
    public int getChannelNumber() {
        byte[] d = getData();
        return (d == null || d.length == 0) ? 0 : (d[0] & 0xFF);
    }

    public String getMessageIdString() {
        return MessageUtils.toHexString(getMessageId());
    }

    public String getMessageContentString() {
        return MessageUtils.bytesToHexString(getData());
    }

    protected String describeContent() {
        return "\n  " + getMessageContentString();
    }
}
