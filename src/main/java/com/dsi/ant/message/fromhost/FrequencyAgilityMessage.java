/*
 * Encodes the three frequency-agility channels as 4 bytes: the channel number, then each of the
 * three stored offsets as one byte. toString turns each offset into an absolute frequency through
 * toRfFrequency, which delegates to ChannelRfFrequencyMessage.offsetToRfFrequency, and shows the
 * raw offset beside it. The second encode argument is ignored.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Configures the three channel frequencies used by frequency agility.
 * <p>
 * Each frequency is given as an offset in MHz above 2400 MHz (see
 * {@link ChannelRfFrequencyMessage}).
 */
public final class FrequencyAgilityMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.FREQUENCY_AGILITY;
    
    private int frequency1;
    private int frequency2;
    private int frequency3;
    
    /**
     * @param freqOffset
     *     The frequency offset in MHz above 2400 MHz
     * @return Absolute RF frequency
     */
    public static int toRfFrequency(int freqOffset)
    {
        // Adds 2400 to the offset, so an offset of 66 becomes 2466 MHz.
        return ChannelRfFrequencyMessage.offsetToRfFrequency(freqOffset);
    }

    @Override
    public byte[] encode(int channelNumber, int unused)
    {
        byte[] returnBytes = new byte[4];
        
        // posGlobal tracks the write offset into the buffer, while posLocal holds the width of the
        // channel number field, not a position.
        int posGlobal = 0;
        
        int posLocal = 1;
        // Writes the channel number as a 1-byte number at offset 0; posGlobal then advances by
        // that width, to 1.
        MessageUtils.putNumber(channelNumber, returnBytes, posLocal, posGlobal);
        posGlobal += posLocal; // 1
        
        // Each frequency offset takes one byte, at offsets 1, 2 and 3 in turn, which fills the
        // 4-byte buffer.
        MessageUtils.putByte(frequency1, returnBytes, posGlobal);
        posGlobal += 1; // 2
        
        MessageUtils.putByte(frequency2, returnBytes, posGlobal);
        posGlobal += 1; // 3
        
        MessageUtils.putByte(frequency3, returnBytes, posGlobal);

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
        dataString.append("Frequency 1=");
        dataString.append(toRfFrequency(frequency1));
        dataString.append("MHz");
        
        dataString.append(" (");
        dataString.append(frequency1);
        dataString.append(")");
        
        dataString.append("\n  ");
        dataString.append("Frequency 2=");
        dataString.append(toRfFrequency(frequency2));
        dataString.append("MHz");
        
        dataString.append(" (");
        dataString.append(frequency2);
        dataString.append(")");
        
        dataString.append("\n  ");
        dataString.append("Frequency 3=");
        dataString.append(toRfFrequency(frequency3));
        dataString.append("MHz");
        
        dataString.append(" (");
        dataString.append(frequency3);
        dataString.append(")");
        
        return dataString.toString();
    }
}
