/*
 * Describes the chip's response on a channel to an earlier request, reporting CHANNEL_RESPONSE and
 * printing which message was answered and with what code.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.MessageUtils;
import com.dsi.ant.message.ResponseCode;

public class ChannelResponseMessage extends AntMessageFromAnt {
    private static final MessageFromAntType messageType = MessageFromAntType.CHANNEL_RESPONSE;
    
    /**
     * Id of the message this response answers, printed first, in hex.
     */
    private int requestedMessageId;
    private int messageId;
    
    private ResponseCode responseCode;
    
    @Override
    public MessageFromAntType getMessageType() {
        return messageType;
    }
    
    @Override
    public String toString() {
        // Unlike the other messages, this text follows the header directly with no line break,
        // then gives the response code and messageId in hex.
        return new StringBuilder(describeHeader())
        .append("Response to=").append(MessageUtils.toHexString(requestedMessageId))
        .append(": ") 
        .append("code=").append(responseCode)
        .append(" (").append(MessageUtils.toHexString(messageId))
        .append(")")
        .toString();
    }
}
