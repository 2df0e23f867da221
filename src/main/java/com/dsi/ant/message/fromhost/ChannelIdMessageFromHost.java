/*
 * Encodes a set-channel-ID message as 5 bytes: the channel number followed by the 4 bytes of
 * ChannelId.toBytes. The second encode argument is ignored, and toString appends the ID's own text
 * to the header.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.MessageUtils;

/**
 * Sets the channel ID of a channel.
 */
public final class ChannelIdMessageFromHost extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CHANNEL_ID;

    private ChannelId channelId;

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[5];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        // Exactly 4 bytes are taken from toBytes, filling offsets 1 through 4.
        System.arraycopy(channelId.toBytes(), 0, returnBytes, posLocal, 4);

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
        StringBuilder dataString = new StringBuilder(getHeader());
        
        dataString.append("\n  ");
        dataString.append(channelId.toString());

        return dataString.toString();
    }
}
