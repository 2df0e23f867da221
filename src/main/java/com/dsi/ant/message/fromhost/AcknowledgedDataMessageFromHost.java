/*
 * Encodes an acknowledged data message as 9 bytes: the channel number, then 8 payload bytes. The
 * second encode argument is ignored, and toString comes from the parent, which prints the payload
 * in hex.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * 64-bit acknowledged data message from host to ANT chip.
 */
public final class AcknowledgedDataMessageFromHost extends DataMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.ACKNOWLEDGED_DATA;

    private byte[] data;

    @Override
    public byte[] getData()
    {
        return data;
    }

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[9];

        int posLocal = 0;
        MessageUtils.putByte(channelNumber, returnBytes, posLocal);
        posLocal += 1;

        // Exactly 8 bytes are copied, so a data array shorter than that makes arraycopy throw, and
        // any bytes past the eighth are left out.
        System.arraycopy(data, 0, returnBytes, posLocal, 8);

        return returnBytes;
    }

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }
}
