/*
 * Encodes a channel assignment as 4 bytes: the channel number, the channel type code, the extended
 * assignment byte passed by the caller, and the flags byte from the stored ExtendedAssignment.
 * getChannelType maps the stored code back through ChannelType.fromValue, and toString prints both
 * the mapped type and its raw code.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.ExtendedAssignment;
import com.dsi.ant.message.MessageUtils;

/**
 * Assigns a channel type and extended assignment to a channel.
 */
public final class AssignChannelMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.ASSIGN_CHANNEL;
    
    private int channelTypeCode;
    private ExtendedAssignment extendedAssignment;
    
    public ChannelType getChannelType()
    {
        return ChannelType.fromValue(channelTypeCode);
    }
    
    @Override
    public byte[] encode(int channelNumber, int extendedAssignmentByte)
    {
        // Byte.SIZE/Byte.SIZE is 8/8 = 1, so the buffer is 1*4 = 4 bytes, one for each field
        // written below.
        byte[] returnBytes = new byte[Byte.SIZE/Byte.SIZE*4];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += Byte.SIZE/Byte.SIZE; // 1

        MessageUtils.putByte(channelTypeCode, returnBytes, posLocal);
        posLocal += Byte.SIZE/Byte.SIZE; // 2

        // The caller's second encode argument is written here unchanged; getMessageBytes passes 0.
        MessageUtils.putByte(extendedAssignmentByte, returnBytes, posLocal);
        posLocal += Byte.SIZE/Byte.SIZE; // 3

        MessageUtils.putByte(extendedAssignment.getFlagsByte(), returnBytes, posLocal);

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
        dataString.append("Channel Type=");
        dataString.append(getChannelType().toString());
        
        dataString.append(" (");
        dataString.append(channelTypeCode);
        dataString.append(")");
        
        dataString.append("\n  ");
        dataString.append(extendedAssignment);

        return dataString.toString();
    }
}
