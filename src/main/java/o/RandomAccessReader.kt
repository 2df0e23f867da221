package o

/** Reader of the binary form of stored objects (map sources and their parts): [ByteReader]. */
typealias RandomAccessReader = ByteReader
