package o

/** Writer of the binary form of stored objects (map sources and their parts): [ByteWriter]. */
typealias ByteArrayWriter = ByteWriter
