/*
 * Encodes a broadcast data message as 9 bytes: the channel number, then 8 payload bytes. The
 * second encode argument is ignored, and the parent's toString prints the payload in hex.
 */
package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 *  64-bit broadcast data message from host to ANT chip.
 */
public final class BroadcastDataMessageFromHost extends DataMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.BROADCAST_DATA;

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
        posLocal += 1; // 1

        // Exactly 8 bytes are copied, so shorter data makes arraycopy throw and any extra bytes
        // are dropped.
        System.arraycopy(data, 0, returnBytes, posLocal, 8);

        return returnBytes;
    }

    @Override
    public MessageFromHostType getMessageType()
    {
        return messageType;
    }
}
