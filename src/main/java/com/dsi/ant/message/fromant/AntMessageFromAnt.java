package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;

/**
 * The base class for messages received from the ANT chip.
 */
public abstract class AntMessageFromAnt extends AntMessage
{
    
    /** The data of the message received from the chip. */
    protected byte[]   data;
    
    @Override
    public int getMessageId()
    {
        // The ID comes from the message type, so subclasses only supply getMessageType.
        return getMessageType().getMessageId();
    }
    
    @Override
    public byte[] getData()
    {
        // Returns the stored array itself, so a caller that modifies it changes this message.
        return data;
    }
    
    public abstract MessageFromAntType getMessageType();
    
    /**
     * Describe the header of an ANT message.
     * 
     * @return An human readable string that describes the type of message and the channel number this
     *         message is received on.
     */
    protected String describeHeader()
    {
        return getMessageType() + "(" + getChannelNumber() + ")";
    }
    
    @Override
    public String toString()
    {
        return describeHeader() + describeContent();
    }
}
