/*
 * Stand-in for the ANT+ plugin library's DeviceState (com.dsi.ant.plugins.antplus.pcc.defines,
 * shrunk to ww in the app): the state of an ANT+ device that the ANT+ plugins report. The ANT+
 * plugin library is not served on Maven Central.
 */
package o

enum class ww {
    DEAD,
    CLOSED,
    SEARCHING,
    TRACKING,
    PROCESSING_REQUEST,
    UNRECOGNIZED
}
