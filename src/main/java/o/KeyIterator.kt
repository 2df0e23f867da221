package o

internal class KeyIterator<K, V>(
    map: getId<K, V>,
    iterator: Iterator<Map.Entry<K, V>>
) : setDeviceSpec<K, V>(map, iterator), Iterator<K> {
    override fun next(): K {
        val entry = IconCompatParcelizer()
        // With no current entry this throws rather than returning a key.
        if (entry == null) {
            throw IllegalStateException()
        }
        write()
        return entry.key
    }
}
