/*
 * Enum of three secure settings: inherit plus explicit on and off.
 */
package o

internal enum class SecureState {
    Inherit,

    SecureOn,

    SecureOff,
}
