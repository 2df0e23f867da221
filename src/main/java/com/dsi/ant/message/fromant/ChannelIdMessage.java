/*
 * Describes a channel id message from the ANT chip: its type is CHANNEL_ID, and its text is the
 * header followed by the channel id's own description.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelId;

/**
 * The Class ChannelIdMessage.
 */
public class ChannelIdMessage extends AntMessageFromAnt
{
    private static final MessageFromAntType messageType = MessageFromAntType.CHANNEL_ID;
    
    private ChannelId channelId;
    
    @Override
    public MessageFromAntType getMessageType()
    {
        return messageType;
    }
    
    @Override
    public String toString()
    {
        // channelId must be set before this runs, or the toString call on it throws a
        // NullPointerException.
        return new StringBuilder(describeHeader())
        .append("\n  ")
        .append(channelId.toString())
        .toString();
    }
}
