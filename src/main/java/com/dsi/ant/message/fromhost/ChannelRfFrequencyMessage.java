package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Sets the channel RF frequency, given as an offset in MHz above 2400 MHz.
 */
public final class ChannelRfFrequencyMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CHANNEL_RF_FREQUENCY;

    /**
     * Offset (in MHz) from 2400
     */
    private int frequencyOffset;

    /**
     * @return Absolute RF frequency (in MHz)
     */
    public int getRfFrequency()
    {
        return offsetToRfFrequency(frequencyOffset);
    }
    
    /**
     * Returns the provided offset (in MHz) from 2400 to absolute 
     * RF frequency (in MHz) 
     */
    public static int offsetToRfFrequency(int offset) {
        // Example: an offset of 66 gives 2466 MHz.
        return 2400 + offset;
    }

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        // Layout: channel number, then 1 byte for the frequency offset.
        byte[] returnBytes = new byte[2];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        MessageUtils.putNumber(frequencyOffset, returnBytes, posLocal, 1);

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
        // Shows the absolute frequency in MHz first, then the raw offset in parentheses.
        StringBuilder dataString = new StringBuilder(getHeader());
        
        dataString.append("\n  ");
        dataString.append("RF frequency=");
        dataString.append(getRfFrequency());
        dataString.append("MHz");
        
        dataString.append(" (");
        dataString.append(frequencyOffset);
        dataString.append(")");

        return dataString.toString();
    }
}
