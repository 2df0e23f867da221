/*
 * Encodes the channel period as 3 bytes: the channel number, then the period as a 2-byte number.
 * The period is reported in Hz by dividing 32768 by the stored count of 1/32768-second ticks, and
 * toString shows both the Hz value and the raw count.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Sets the channel period.
 */
public final class ChannelPeriodMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CHANNEL_PERIOD;
    
    /**
     * Period in 1/32768ths of a second.
     */
    private int period;

    public double getChannelPeriod()
    {
        return periodToHz(period);
    }
    
    /**
     * Returns the provided period in 1/32768ths of a second to Hz
     */
    public static double periodToHz(int period)
    {
        // This is floating-point division, so a period of 8192 gives 32768.0 / 8192 = 4.0 Hz, and
        // a period of 0 gives Infinity instead of throwing.
        return 32768.0 / period;
    }

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[3];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        MessageUtils.putNumber(period, returnBytes, 2, posLocal);

        return returnBytes;
    }

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }

    @Override
    public String toString()
    {
        StringBuilder dataString = new StringBuilder(getHeader());
        
        dataString.append("\n  ");
        dataString.append("Channel period=");
        dataString.append(getChannelPeriod());
        dataString.append("Hz");
        
        dataString.append(" (");
        dataString.append(period);
        dataString.append(")");

        return dataString.toString();
    }
}
