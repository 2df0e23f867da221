/*
 * Stand-in for the ANT Android library (com.dsi.ant, the ANT radio service API of ANT+ devices),
 * which is not served on Maven Central. Only the members the project's copied message classes
 * use; message bytes are laid out as on the ANT serial interface (channel number first,
 * little-endian numbers).
 */
package com.dsi.ant.message;

public enum ChannelState {
    UNASSIGNED, ASSIGNED, SEARCHING, TRACKING, INVALID
}
