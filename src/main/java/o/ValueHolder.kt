/*
 * Node that draws through a replaceable onDraw lambda and caches its DrawResult in the DrawCache.
 * readable() runs onDraw lazily through EventBusHelper.register, then reuses the result until
 * invalidate clears the drawn flag and the cached result; onItem draws with that result. Replacing
 * onDraw, bindKeys and refresh all invalidate.
 */
package o

class ValueHolder(private val format: DrawCache, onDraw: (DrawCache) -> DrawResult) : NodeChain.LinkedNode(), FormatListener, KeyModule, SupportedListener {
    private var drawn = false
    var onDraw: (DrawCache) -> DrawResult = onDraw
        set(value) {
            field = value
            invalidate()
        }
    override val offset: LayoutOffset
        get() = PathHelper.attachOffset(this)
    override val measure: Zoom
        get() = PathHelper.write(this)
    override val durationMs: Long
        get() = PackedSize.unpack(
            PathHelper.attach(
                this,
                NodeKind.of(128)
            ).size()
        )

    override fun bindKeys() {
        invalidate()
    }

    override fun refresh() {
        invalidate()
    }

    override fun onItem(item: AvailableItem) {
        readable().onDraw(item)
    }

    override fun invalidate() {
        drawn = false
        format.setResult(null)
        Invalidator.invalidate(this)
    }

    init {
        format.read(this)
    }

    private fun readable(): DrawResult {
        if (!drawn) {
            val f = format
            // The result is cleared first so the check only accepts a result set during this
            // onDraw run.
            f.setResult(null)
            EventBusHelper.register(this) { onDraw(f) }
            // Fails with IllegalStateException if onDraw left the cache without a result.
            check(f.getResult() != null) { "DrawResult not defined, did you forget to call onDraw?" }
            drawn = true
        }
        return format.getResult()!!
    }
}
