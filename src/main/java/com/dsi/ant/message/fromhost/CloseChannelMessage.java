/*
 * Encodes a close-channel request as a single byte holding the channel number. The second encode
 * argument is ignored, and toString prints only the common header because the message carries no
 * other fields.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Closes a channel.
 */
public final class CloseChannelMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CLOSE_CHANNEL;

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[1];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);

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

        return dataString.toString();
    }
}
