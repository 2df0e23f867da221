/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public enum EventCode {
    RX_SEARCH_TIMEOUT, RX_FAIL, TX, TRANSFER_RX_FAILED, TRANSFER_TX_COMPLETED, TRANSFER_TX_FAILED,
    CHANNEL_CLOSED, RX_FAIL_GO_TO_SEARCH, CHANNEL_COLLISION, TRANSFER_TX_START, UNKNOWN
}
