/*
 * Encodes the extra-output settings as 2 bytes: a zero first byte, then a flags byte built from
 * the three output switches of the LibConfig. The channel number argument is ignored, and toString
 * appends the LibConfig's own text to the header.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.MessageUtils;

/**
 * Configures which extra data the ANT chip appends to received messages,
 * as set in the {@link LibConfig}.
 */
public final class LibConfigMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.LIB_CONFIG;
    private LibConfig libConfig;

    @Override
    public byte[] encode(int channelNumber, int unused)
    {
        byte[] returnBytes = new byte[2];

        // First reserved byte
        int posLocal = 0;
        MessageUtils.putNumber(
            0L, returnBytes, 1, posLocal
        );
        posLocal += 1; // 1

        // Flags byte
        int setting = 0;
        // Each enabled switch ORs in its own bit: timestamp 32 (0x20), RSSI 64 (0x40), channel ID
        // 128 (0x80). With RSSI and channel ID both on, setting is 64 | 128 = 192.
        if (libConfig.isTimestampOutputEnabled())
        {
            setting |= 32;
        }
        if (libConfig.isRssiOutputEnabled())
        {
            setting |= 64;
        }
        if (libConfig.isChannelIdOutputEnabled())
        {
            setting |= 128;
        }
        MessageUtils.putByte(setting, returnBytes, posLocal);

        return returnBytes;
    }

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }

    @Override
    public String toString()
    {
        return new StringBuilder(getHeader()).append("\n  ").append(libConfig).toString();
    }
}
