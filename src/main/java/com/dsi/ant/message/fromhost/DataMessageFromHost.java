package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Parent data message class for messages from host to ANT chip.
 */
public abstract class DataMessageFromHost extends AntMessageFromHost
{
    @Override
    public String toString()
    {
        StringBuilder dataString = new StringBuilder(getHeader());
        
        dataString.append("\n  ");
        dataString.append("Payload=");
        // Subclasses supply the payload through getData; it is shown as hex after the header.
        dataString.append(MessageUtils.bytesToHexString(getData()));

        return dataString.toString();
    }
    
    public abstract byte[] getData();
}
