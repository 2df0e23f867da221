package com.dsi.ant.message.fromhost;

import com.dsi.ant.message.MessageUtils;

/**
 * Burst transfer data message from host to ANT chip.
 */
public final class BurstTransferDataMessageFromHost extends DataMessageFromHost
{
    private static final MessageFromHostType messageType = MessageFromHostType.BURST_TRANSFER_DATA;

    private byte[] data;

    public int sequenceNumber;

    /**
     * Only sequence number 0 counts as the first packet.
     */
    public boolean isFirst()
    {
        return sequenceNumber == 0;
    }

    /**
     * Tests bit 0x04 of the unshifted sequenceNumber (0x80 once shifted on the wire).
     */
    public boolean isLast()
    {
        return MessageUtils.isFlagSet(4, sequenceNumber);
    }

    @Override
    public byte[] getData()
    {
        return data;
    }

    @Override
    public byte[] encode(int channelNumber, int searchWaveform)
    {
        byte[] returnBytes = new byte[9];

        // Shifts the sequence number left 5 bits and adds the channel number
        // to get the first byte of the message
        int posLocal = 0;
        // Example: channel 1 with sequence 2 gives 1 + (2 << 5) = 65 in the first byte.
        MessageUtils.putNumber(
            channelNumber + (sequenceNumber << 5), returnBytes, 1, posLocal
        );
        posLocal += 1; // 1

        // Throws if data is null or shorter than 8 bytes.
        System.arraycopy(data, 0, returnBytes, posLocal, 8);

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
        // Starts from the payload dump in DataMessageFromHost, then appends the sequence number
        // and its markers.
        StringBuilder dataString = new StringBuilder(super.toString());
        
        dataString.append("\n  ");
        dataString.append("Sequence=");
        dataString.append(MessageUtils.intToHexString(sequenceNumber));
        if (isFirst())
            dataString.append(" (FIRST)");
        if (isLast())
            dataString.append(" (LAST)");

        return dataString.toString();
    }
}
