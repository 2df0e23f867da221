/*
 * Marks a data message as broadcast; payload parsing and printing come from DataMessage, and only
 * the reported type differs.
 */
package com.dsi.ant.message.fromant;

/**
 * The Class BroadcastDataMessage.
 */
public class BroadcastDataMessage extends DataMessage
{
    private static final MessageFromAntType messageType = MessageFromAntType.BROADCAST_DATA;

    @Override
    public MessageFromAntType getMessageType()
    {
        return messageType;
    }
}
