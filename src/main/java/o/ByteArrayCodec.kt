package o

import android.util.Base64

/**
 * Bytes as text for the settings (Base64 without line breaks) and back.
 */
object ByteArrayCodec {

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** @return the bytes, `null` if [text] is no Base64 */
    fun decode(text: String): ByteArray? = try {
        Base64.decode(text, Base64.NO_WRAP)
    } catch (e: IllegalArgumentException) {
        null
    }
}
