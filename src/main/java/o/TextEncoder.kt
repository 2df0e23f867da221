package o

import java.text.Normalizer

/**
 * Texts prepared for files in single-byte code pages: letters with combining marks are composed
 * into one character (NFC), so "c" followed by a combining caron becomes "č", which the code
 * page can hold.
 */
object TextEncoder {

    fun encode(text: String?): String = if (text == null) "" else Normalizer.normalize(text, Normalizer.Form.NFC)
}
