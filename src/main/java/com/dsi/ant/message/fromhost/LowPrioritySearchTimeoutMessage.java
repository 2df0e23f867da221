/*
 * Encodes the low priority search timeout as 2 bytes: the channel number, then the timeout count
 * as one byte, where each count is 2.5 seconds. toString converts the count to milliseconds and
 * prints what LowPrioritySearchTimeout.fromMilliseconds returns.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.MessageUtils;

/**
 * Configures the low priority mode channel search timeout.
 */
public final class LowPrioritySearchTimeoutMessage extends AntMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.LOW_PRIORITY_SEARCH_TIMEOUT;
    
    /**
     * Timeout period in increments of 2.5 seconds.
     */
    private int timeout;

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[2];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1; // 1

        MessageUtils.putNumber(timeout, returnBytes, posLocal, 1);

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
        dataString.append("Search Timeout=");
        // Multiplying by 2500 turns the count into milliseconds, so a count of 4 becomes 10000 ms,
        // which is 10 seconds.
        dataString.append(
            LowPrioritySearchTimeout.fromMilliseconds(timeout * 2500)
        );
        
        return dataString.toString();
    }
}
