/*
 * Interface exposing an enabled flag, a timestamp and an optional cancel callback.
 */
package o

interface EncoderException {

    val isEnabled: Boolean

    val timestamp: Long

    val onCancel: (() -> Unit)?
}
