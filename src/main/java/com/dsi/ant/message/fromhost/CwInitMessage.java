/*
 * Encodes the continuous-wave init command as a single zero byte and ignores both encode
 * arguments. It prints only the common header because the message has no fields.
 */
package com.dsi.ant.message.fromhost;

/**
 * Initializes a continuous wave test session.
 */ 
public final class CwInitMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CW_INIT;

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }

    @Override
    public String toString()
    {
        StringBuilder dataString = new StringBuilder(getHeader());

        return dataString.toString();
    }

    @Override
    public byte[] encode(int unused, int searchWaveform)
    {
    	return new byte[] { 0 };
    }
}
