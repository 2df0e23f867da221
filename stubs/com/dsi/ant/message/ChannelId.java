/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

/**
 * ID of an ANT channel: device number, device type, transmission type.
 */
public final class ChannelId {

    private final int deviceNumber;
    private final int deviceType;
    private final boolean pair;
    private final int transmissionType;

    public ChannelId(int deviceNumber, int deviceType, int transmissionType) {
        this(deviceNumber, deviceType, transmissionType, false);
    }

    public ChannelId(int deviceNumber, int deviceType, int transmissionType, boolean pair) {
        this.deviceNumber = deviceNumber;
        this.deviceType = deviceType;
        this.transmissionType = transmissionType;
        this.pair = pair;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getTransmissionType() {
        return transmissionType;
    }

    /** Device number (2 bytes), device type with pairing bit, transmission type. */
    public byte[] toBytes() {
        byte[] b = new byte[4];
        MessageUtils.putNumber(deviceNumber, b, 2, 0);
        b[2] = (byte) ((deviceType & 0x7F) | (pair ? 0x80 : 0));
        b[3] = (byte) transmissionType;
        return b;
    }

    @Override
    public String toString() {
        return "Channel ID: Device number=" + deviceNumber + ", Device type=" + deviceType
                + ", Transmission type=" + transmissionType + (pair ? ", pairing" : "");
    }
}
