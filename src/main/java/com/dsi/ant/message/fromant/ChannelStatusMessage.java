/*
 * Describes a channel status message from the ANT chip, giving the CHANNEL_STATUS type together
 * with the channel's type and state.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.ChannelType;

public class ChannelStatusMessage extends AntMessageFromAnt {
    private static final MessageFromAntType messageType = MessageFromAntType.CHANNEL_STATUS;
    
    
    private ChannelState          channelState;
    private ChannelType           channelType;
    
    @Override
    public MessageFromAntType getMessageType() {
        return messageType;
    }
    
    @Override
    public String toString() {
        // Type and state each go on their own indented line below the header; a null field prints
        // as "null", because StringBuilder.append accepts null objects.
        return new StringBuilder(describeHeader())
        .append("\n  ")
        .append("Type=")
        .append(channelType)
        .append("\n  ")
        .append("State=")
        .append(channelState)
        .toString();
    }


    
}
