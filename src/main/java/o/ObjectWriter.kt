package o

/** The Kotlin code's other name for [ByteWriter]. */
typealias ObjectWriter = ByteWriter
