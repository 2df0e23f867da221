/*
 * Encodes a request to put a channel ID into the include/exclude list at a given slot, as 6 bytes:
 * the channel number, the 4 bytes from ChannelId.toBytes, then the list index as one byte. The
 * second encode argument is ignored, and toString shows the ID and the index under the common
 * header.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.MessageUtils;

/**
 * Adds a channel ID to the Included/Excluded channel ID list at the given
 * list index.
 */
public final class AddChannelIdToListMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.ADD_CHANNEL_ID_TO_LIST;

    private ChannelId channelId;
    private int listIndex;

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[6];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1;

        // Exactly 4 bytes of the ID are copied, filling offsets 1 to 4, so the index lands at
        // offset 5, the last byte of the buffer.
        System.arraycopy(channelId.toBytes(), 0, returnBytes, posLocal, 4);
        posLocal += 4;

        MessageUtils.putNumber(listIndex, returnBytes, 1, posLocal);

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
        
        dataString.append("\n  ");
        dataString.append("List Index=");
        dataString.append(listIndex);
        
        return dataString.toString();
    }
}
