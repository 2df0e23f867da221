/*
 * Stand-in for the ANT+ plugin library's RequestAccessResult (com.dsi.ant.plugins.antplus.pcc.defines,
 * shrunk to wC in the app): the answer of the ANT+ plugins to a request for access to a device. The
 * ANT+ plugin library is not served on Maven Central.
 */
package o

enum class wC {
    SUCCESS,
    USER_CANCELLED,
    CHANNEL_NOT_AVAILABLE,
    OTHER_FAILURE,
    DEPENDENCY_NOT_INSTALLED,
    DEVICE_ALREADY_IN_USE,
    SEARCH_TIMEOUT,
    ALREADY_SUBSCRIBED,
    BAD_PARAMS,
    ADAPTER_NOT_DETECTED,
    UNRECOGNIZED
}
