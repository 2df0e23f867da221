package com.dsi.ant.message.fromant;

/**
 * The serial number message holds the serial number of the ANT chip.
 */
public class SerialNumberMessage extends AntMessageFromAnt {
    private static final MessageFromAntType messageType = MessageFromAntType.SERIAL_NUMBER;
    private long serialNumber;
    
    @Override
    public MessageFromAntType getMessageType() {
        return messageType;
    }
    
    @Override
    public String toString() {
        return new StringBuilder(describeHeader())
            .append("\n  ")
            .append("Serial number=")
            .append(serialNumber).toString();
    }
}
