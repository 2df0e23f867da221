/*
 * Exposes a fixed minimum delta built from 1.0f and a composable helper that remembers a list
 * position.
 */
package o

object ComposeInit {
    private val minDelta = Dimension.of(1.0f)

    @JvmStatic
    fun deltaThreshold(): Float {
        return minDelta
    }

    /**
     * Remembers a [ListPosition] created from the given index and offset; bit 1 and bit 2 of
     * [defaults] reset the index and the offset to 0.
     */
    @JvmStatic
    fun rememberPosition(
        initialIndex: Int,
        initialOffset: Int,
        composer: GroupComposer,
        changed: Int,
        defaults: Int
    ): ListPosition {
        // Group starts and ends come in nested pairs around the remember logic; the outer endGroup
        // must run last, just before returning.
        composer.startGroup(1470655220)
        val index = if ((defaults and 1) != 0) 0 else initialIndex
        val offset = if ((defaults and 2) != 0) 0 else initialOffset
        val inputs = arrayOf<Any?>()
        val saver = ListPosition.saver
        composer.startGroup(511388516)
        val indexChanged = composer.changed(index)
        val offsetChanged = composer.changed(offset)
        var factory = composer.rememberedValue()
        // A new factory is stored when index or offset differs from the last composition or
        // nothing was remembered yet; otherwise the earlier lambda is reused.
        if (indexChanged or offsetChanged || factory === GroupComposer.empty()) {
            factory = { ListPosition(index, offset) }
            composer.updateRememberedValue(factory)
        }
        composer.endGroup()
        @Suppress("UNCHECKED_CAST")
        val position = ComposeLambdas.create(
            inputs, saver, null, factory as () -> ListPosition, composer, 72, 4
        ) as ListPosition
        composer.endGroup()
        return position
    }

}
