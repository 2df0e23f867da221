package o

import java.nio.charset.Charset

/**
 * String encoding configuration definition.
 */
abstract class EncodingConfig {

    /** Encoding configuration - charset and byte order. */
    val charset: Charset = Charset.forName("utf-8")
    /**
     * Mutable per instance and defaults to big-endian, while charset is always UTF-8.
     */
    var byteOrder = ByteOrder.BIG_ENDIAN

    enum class ByteOrder {
        BIG_ENDIAN,
        LITTLE_ENDIAN
    }
}
