/*
 * Marks a data message as acknowledged; payload parsing and printing come from DataMessage, and
 * only the reported type differs.
 */
package com.dsi.ant.message.fromant;

/**
 * The Class AcknowledgedDataMessage.
 */
public class AcknowledgedDataMessage extends DataMessage
{
    private static final MessageFromAntType messageType = MessageFromAntType.ACKNOWLEDGED_DATA;

    @Override
    public MessageFromAntType getMessageType()
    {
        return messageType;
    }
}
