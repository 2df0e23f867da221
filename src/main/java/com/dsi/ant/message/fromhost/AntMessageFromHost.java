package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.AntMessage;

/**
 * Parent class for ANT messages from Host to ANT chip
 */
public abstract class AntMessageFromHost extends AntMessage
{
    /**
     * The message ID always comes from the message type, not from any stored field.
     */
    @Override 
    public int getMessageId()
    {
        return getMessageType().getId();    
    }
    
    /**
     * Channel-carrying messages report channel 0 here, because both encode arguments are zero.
     */
    @Override
    public byte[] getMessageBytes()
    {
        return encode(0, 0);        
    }

    public abstract MessageFromHostType getMessageType();
    
    /**
     * Converts this AntMessageFromHost to a byte array.
     * <p>
     * {@link #getMessageBytes()} calls this function with zeros.
     *
     * @param arg1
     *            the channel number for messages that carry one, otherwise
     *            ignored
     * @param arg2
     *            the extended assignment for {@link AssignChannelMessage},
     *            otherwise ignored
     */
    public abstract byte[] encode(int arg1, int arg2);

    /**
     * Produces "TYPE(id) ", with a trailing space, as a prefix for subclass toString output.
     */
    protected String getHeader()
    {
        StringBuilder headerString = new StringBuilder();

        headerString.append(getMessageType());
        headerString.append("(");
        headerString.append(getMessageIdString());
        headerString.append(") ");

        return headerString.toString();
    }

    @Override
    public String toString()
    {
        return getHeader() + getMessageContentString();
    }
}
