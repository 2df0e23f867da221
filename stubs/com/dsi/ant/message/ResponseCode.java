/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public enum ResponseCode {
    RESPONSE_NO_ERROR, CHANNEL_IN_WRONG_STATE, CHANNEL_NOT_OPENED, CHANNEL_ID_NOT_SET,
    CLOSE_ALL_CHANNELS, TRANSFER_IN_PROGRESS, TRANSFER_SEQUENCE_NUMBER_ERROR, INVALID_MESSAGE, UNKNOWN
}
