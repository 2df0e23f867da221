/*
 * Looks up primary or secondary positions for text offsets in a TextLayout and remembers one
 * recent result. The four public methods choose line awareness, caching and which position to
 * read.
 */
package app

class PositionCache(private val relocation: TextLayout) {
    private var cacheKey = -1
    private var cachedValue = 0f

    fun start(offset: Int) = compute(offset, false, false, true)
    fun end(offset: Int) = compute(offset, true, true, true)
    fun startUncached(offset: Int) = compute(offset, false, false, false)
    fun endUncached(offset: Int) = compute(offset, true, true, false)

    private fun compute(
        offset: Int,
        lineAware: Boolean,
        cache: Boolean,
        primary: Boolean
    ): Float {
        // whether the offset lies on the start or end of its line
        var gravitys = if (lineAware) {
            val line = LineSearch.findLine(relocation.lines(), offset, lineAware)
            val lineStart = relocation.lineStart(line)
            val lineEnd = relocation.lineEnd(line)
            offset == lineStart || offset == lineEnd
        } else false

        // Packs the offset and a two-bit kind into one key; for example, offset 5 with kind 1
        // gives 5 * 4 + 1 = 21.
        val base = offset shl 2

        val kind = if (primary) {
            if (gravitys) 0 else 1
        } else if (gravitys) 2 else 3
        val key = base + kind
        // Every call can return the stored value, but only end writes it, because end alone passes
        // cache = true.
        if (cacheKey == key) {
            return cachedValue
        }

        val read =  if (primary) {
            relocation.primaryPosition(offset, lineAware)
        } else {
            relocation.secondaryPosition(offset, lineAware)
        }

        if (cache) {
            cacheKey = key
            cachedValue = read
        }

        return read

    }
}
