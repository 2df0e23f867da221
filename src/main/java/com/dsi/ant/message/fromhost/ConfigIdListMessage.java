/*
 * Encodes the channel ID list setup as 3 bytes: the channel number, the list size as one byte, and
 * the exclude flag written by putBoolean. toString prints the size, then Exclude or Include
 * depending on that flag.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Configures the size and type (Included or Excluded) of the channel ID list.
 */
public final class ConfigIdListMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.CONFIG_ID_LIST;

    private int size;
    private boolean exclude;
    
    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[3];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        // posLocal is 1 at this point, so the size takes one byte at offset 1 and the flag follows
        // at offset 2.
        MessageUtils.putNumber(size, returnBytes, posLocal, 1);
        posLocal += 1; // 2

        MessageUtils.putBoolean(exclude, returnBytes, posLocal);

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
        dataString.append("Size=");
        dataString.append(size);

        dataString.append("\n  ");
        if(exclude)
        {
            dataString.append("Exclude");
        }
        else
        {
            dataString.append("Include");
        }
        
        return dataString.toString();
    }
}
