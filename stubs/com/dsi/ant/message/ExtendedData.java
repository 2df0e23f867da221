/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

import com.dsi.ant.message.fromant.DataMessage;

/**
 * Extended data the chip appends to a data message after its 8-byte payload: a flag byte, then
 * channel ID (0x80), RSSI (0x40) and timestamp (0x20) as flagged.
 */
public final class ExtendedData {

    private ChannelId channelId;
    private Integer rssi;
    private Integer timestamp;

    public ExtendedData(DataMessage message) {
        byte[] d = message.getData();
        if (!hasExtendedData(message)) {
            return;
        }
        int flags = d[9] & 0xFF;
        int pos = 10;
        if ((flags & 0x80) != 0 && d.length >= pos + 4) {
            channelId = new ChannelId((int) MessageUtils.numberFromBytes(d, pos, 2), d[pos + 2] & 0x7F,
                    d[pos + 3] & 0xFF, (d[pos + 2] & 0x80) != 0);
            pos += 4;
        }
        if ((flags & 0x40) != 0 && d.length >= pos + 3) {
            rssi = (int) d[pos + 1];
            pos += 3;
        }
        if ((flags & 0x20) != 0 && d.length >= pos + 2) {
            timestamp = (int) MessageUtils.numberFromBytes(d, pos, 2);
        }
    }

    public static boolean hasExtendedData(AntMessage message) {
        byte[] d = message.getData();
        return d != null && d.length > 10;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Extended data:");
        if (channelId != null) {
            sb.append(' ').append(channelId);
        }
        if (rssi != null) {
            sb.append(" RSSI=").append(rssi);
        }
        if (timestamp != null) {
            sb.append(" Timestamp=").append(timestamp);
        }
        return sb.toString();
    }
}
