/*
 * Describes a channel event received from the ANT chip: it reports the CHANNEL_EVENT type and
 * prints its event code alongside the raw id in hex.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.MessageUtils;

/**
 * The Class ChannelEventMessage.
 */
public class ChannelEventMessage extends AntMessageFromAnt
{
    private static final MessageFromAntType messageType = MessageFromAntType.CHANNEL_EVENT;
    
    /**
     * Raw numeric id, printed in hex in parentheses after eventCode by toString.
     */
    private int               messageId;
    
    private EventCode         eventCode;
    
    @Override
    public MessageFromAntType getMessageType()
    {
        return messageType;
    }
    
    @Override
    public String toString()
    {
        // The header comes first, then the event code on its own indented line.
        return new StringBuilder(describeHeader())
        .append("\n  ")
        .append("Event Code=")
        .append(eventCode)
        .append(" (")
        .append(MessageUtils.toHexString(messageId))
        .append(")")
        .toString();
    }
}
