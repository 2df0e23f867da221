package o

/** The Kotlin code's other name for [ByteReader]. */
typealias ObjectReader = ByteReader
