/*
 * Encodes the channel search priority as 2 bytes: the channel number followed by the priority as a
 * single byte. The second encode argument is ignored, and toString prints the raw priority.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Sets the channel search priority.
 */
public final class ChannelSearchPriorityMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CHANNEL_SEARCH_PRIORITY;
    
    private int searchPriority;

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[2];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        // posLocal is 1 here, so the priority is written as one byte at offset 1, the last byte of
        // the buffer.
        MessageUtils.putNumber(searchPriority, returnBytes, posLocal, 1);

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
        dataString.append("Search priority=");
        dataString.append(searchPriority);

        return dataString.toString();
    }
}
