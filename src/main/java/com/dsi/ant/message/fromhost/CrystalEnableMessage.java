/*
 * Encodes the crystal-enable command as one zero byte whatever the arguments are, so no channel
 * number is sent; toString is just the header.
 */
package com.dsi.ant.message.fromhost;

/**
 * Enables the external crystal oscillator.
 */
public final class CrystalEnableMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CRYSTAL_ENABLE;

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }

    @Override
    public String toString()
    {
        return getHeader();
    }

    @Override
    public byte[] encode(int unused, int searchWaveform)
    {
    	return new byte[] { 0 };
    }
}
