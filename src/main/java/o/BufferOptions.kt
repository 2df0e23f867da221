package o

/** The 16 digits of hexadecimal number system. */
val DIGITS: ByteArray = "0123456789abcdef".write()

/**
 * Returns `true` if the bytes starting at `segmentPos` in this segment, continuing into the
 * following segments, are equal to `bytes[bytesOffset..bytesLimit)`.
 */
fun bDP.rangeEquals(
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int,
): Boolean {
    var segment = this
    var segmentPos = segmentPos
    var segmentLimit = segment.`MediaBrowserCompat$CustomActionResultReceiver`
    var segmentData = segment.write
    var i = bytesOffset
    while (i < bytesLimit) {
        // Reaching the limit moves to the next segment. The non-null assertion requires enough
        // bytes to remain for the whole range.
        if (segmentPos == segmentLimit) {
            segment = segment.RemoteActionCompatParcelizer!!
            segmentData = segment.write
            segmentPos = segment.MediaDescriptionCompat
            segmentLimit = segment.`MediaBrowserCompat$CustomActionResultReceiver`
        }

        if (segmentData[segmentPos] != bytes[i]) {
            return false
        }

        segmentPos++
        i++
    }

    return true
}

/**
 * Reads the line that ends at the line feed at `newline` and returns it as a string. The line
 * terminator, "\n" or "\r\n", is removed from the buffer but not returned.
 */
fun bDq.readLine(newline: Long): String {
    // For "ab\r\n" with newline 3, the line is "ab" and two terminator bytes are skipped. A lone
    // "\n" skips one byte.
    if (newline > 0L && RemoteActionCompatParcelizer(newline - 1L) == '\r'.code.toByte()) {
        val line = write(newline - 1L)
        MediaMetadataCompat(2L)
        return line
    }

    val line = write(newline)
    MediaMetadataCompat(1L)
    return line
}

/**
 * Returns the index of the element in `options` that is a prefix of this buffer, without
 * consuming any bytes. Returns -1 if no element is a prefix, or -2 if the buffer ran out
 * while matching and `selectTruncated` is true.
 */
fun bDq.select(options: bDO, selectTruncated: Boolean = false): Int {
    // An empty buffer has no head segment and matches nothing.
    val head = this.RemoteActionCompatParcelizer ?: return if (selectTruncated) -2 else -1

    var s: bDP? = head
    var data = head.write
    var pos = head.MediaDescriptionCompat
    var limit = head.`MediaBrowserCompat$CustomActionResultReceiver`

    val trie = options.write()
    var prefixIndex = -1
    var t = 0

    navigateTrie@ while (true) {
        // Each trie node begins with two entries: a scan or select count, then the option index
        // that ends here, or -1.
        val scanOrSelect = trie[t++]
        val possiblePrefixIndex = trie[t++]

        // The longest option matched so far is kept as the fallback result.
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        if (s == null) {
            break
        }

        val nextStep: Int
        if (scanOrSelect < 0) {
            // Scan: each following trie entry must match the next byte in order.
            val trieLimit = t + -scanOrSelect
            while (true) {
                // Masking with 0xff makes the byte unsigned so it can be compared with the int
                // trie entries.
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[t++]) {
                    return prefixIndex
                }
                val scanComplete = t == trieLimit

                if (pos == limit) {
                    s = s!!.RemoteActionCompatParcelizer!!
                    pos = s.MediaDescriptionCompat
                    data = s.write
                    limit = s.`MediaBrowserCompat$CustomActionResultReceiver`
                    // Segments form a ring, so returning to head means every byte has been read. A
                    // scan that stops early is treated as truncated.
                    if (s === head) {
                        if (!scanComplete) {
                            break@navigateTrie
                        }
                        s = null
                    }
                }

                if (scanComplete) {
                    nextStep = trie[t]
                    break
                }
            }
        } else {
            // Select: the next byte picks one of `scanOrSelect` branches.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            val selectLimit = t + selectChoiceCount
            while (true) {
                if (t == selectLimit) {
                    return prefixIndex
                }

                if (byte == trie[t]) {
                    // The child pointers follow the choice bytes, at the same index plus
                    // selectChoiceCount.
                    nextStep = trie[t + selectChoiceCount]
                    if (pos == limit) {
                        s = s.RemoteActionCompatParcelizer!!
                        pos = s.MediaDescriptionCompat
                        data = s.write
                        limit = s.`MediaBrowserCompat$CustomActionResultReceiver`
                        if (s === head) {
                            s = null
                        }
                    }
                    break
                }
                t++
            }
        }

        // A non-negative step is an option index. A negative step is the negated trie position of
        // the next node.
        if (nextStep >= 0) {
            return nextStep
        }
        t = -nextStep
    }

    // This point is reached only when the buffer runs out before the trie reaches a result.
    return if (selectTruncated) {
        -2
    } else {
        prefixIndex
    }
}
