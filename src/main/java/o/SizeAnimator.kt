package o

import androidx.compose.runtime.MutableState

/**
 * Measures its content and animates changes of the resulting size.
 */
class SizeAnimator(
    /**
     * Animation spec used for size changes.
     */
    var text: setShowText<setOnDrawListener>,

    /**
     * Called with the start size and the final size once an animation has finished.
     */
    var callback: ((measureSize: setOnDrawListener, requestedSize: setOnDrawListener) -> Unit)?

): setWeightSum() {

    /**
     * Current animation data.
     */
    var animData: AnimData?
        get() = (holder as setKeyline<*>).IconCompatParcelizer() as AnimData?
        set(value) {
            holder.write(value)
        }
    /**
     * The animation state lives in holder and starts as null, so the first call to read creates
     * it.
     */
    private val holder: MutableState<AnimData?> = setDividerEndVisibility.write(null)

    /**
     * Size measured in the lookahead pass, invalid until such a pass happens.
     */
    private var lastTime = setAllowStacking.RemoteActionCompatParcelizer()

    /**
     * Constraints remembered from the lookahead pass.
     */
    private var cachedValue: Long = setScaleType.`MediaBrowserCompat$CustomActionResultReceiver`()

    /**
     * Defines if we currently use 'cachedValue' variable.
     */
    private var hasOverride = false

    /**
     * Remember constraints of the lookahead pass.
     */
    private fun setCachedValue(value: Long) {
        cachedValue = value
        // From now on, later passes reuse these constraints instead of their own.
        hasOverride = true
    }

    /**
     * Use remembered constraints if there are any, otherwise the given ones.
     */
    private fun valueOr(l: Long): Long {
        // Non-lookahead passes thereby measure content with the same constraints as the lookahead
        // pass.
        return if (hasOverride) cachedValue else l
    }

    /**
     * Reset class to initial state.
     */
    override fun i_() {
        // The override is dropped and lastTime invalidated; cachedValue stays but is ignored until
        // the next lookahead pass sets it again.
        super.i_()
        lastTime = setAllowStacking.RemoteActionCompatParcelizer()
        hasOverride = false
    }

    /**
     * Measure the content and place it within the animated size.
     */
    override fun `MediaBrowserCompat$CustomActionResultReceiver`(rated: getRated, paging: setPaging, l: Long): getRating {
        // measure content
        val di: UpdateMetadataRequestEntity
        val time = if (rated.j_()) {
            // Constraints must be recorded before measuring so that later passes can reuse them.
            setCachedValue(l)
            di = paging.RemoteActionCompatParcelizer(l)
            setKeepPositionOnRotation.write(di.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(), di.m_())
        } else {
            di = paging.RemoteActionCompatParcelizer(valueOr(l))
            setKeepPositionOnRotation.write(di.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(), di.m_())
        }

        // A lookahead pass reports the raw measured size and never starts an animation.
        val info = if (rated.j_()) {
            // lookahead pass, remember measured size
            lastTime = time
            time
        } else {
            // animate towards lookahead size if known, otherwise towards measured size
            val fAttrTime = if (setAllowStacking.read(lastTime)) {
                // The lookahead size takes priority, so both passes animate towards the same
                // target.
                lastTime
            } else {
                time
            }
            setScaleType.`MediaBrowserCompat$CustomActionResultReceiver`(l, read(fAttrTime))
        }

        val dInfo = setOnDrawListener.IconCompatParcelizer(info)
        return getLongTermStatus.IconCompatParcelizer(
            rated, setOnDrawListener.write(info), dInfo
        ) {
            // The content is always placed at the top-left corner of the animated size.
            it.`MediaBrowserCompat$CustomActionResultReceiver`(di, 0, 0)
        }
    }

    /**
     * Get current animated size and start a new animation if the requested size changed.
     * @param requestedTime requested target size
     * @return current animated size
     */
    fun read(requestedTime: Long): Long {
        val ad = animData

        // first request, create animation starting at requested size
        if (ad == null) {
            // On the first request there is nothing to animate from, so the animation starts and
            // ends at the requested size.
            val rrt = setOnDrawListener.read(requestedTime)
            val fAttrSize = values.write(setOnDrawListener.`MediaBrowserCompat$CustomActionResultReceiver`)
            val dEntity = setOnDrawListener.read(setKeepPositionOnRotation.write(1, 1))
            val data = setMaxWidth(rrt, fAttrSize, dEntity)
            return AnimData(
                data, requestedTime).also {
                    animData = it
            }.width.MediaMetadataCompat().`MediaBrowserCompat$CustomActionResultReceiver`()
        }

        // target changed, animate from current value to the new one
        if (!setOnDrawListener.read(requestedTime,
                ad.width.`MediaBrowserCompat$CustomActionResultReceiver`().`MediaBrowserCompat$CustomActionResultReceiver`())) {
            // The start size is captured before the new target is set, so the callback receives
            // the size the animation left from.
            ad.startSize = ad.width.MediaMetadataCompat().`MediaBrowserCompat$CustomActionResultReceiver`()

            bsC.read(ParcelableVolumeInfo()) {
                val rrt = setOnDrawListener.read(requestedTime)
                val newData = ad.width.write(rrt, text)
                // The callback fires only when the result equals setSearchableInfo.Finished; any
                // other result reports nothing.
                if (newData.IconCompatParcelizer() == setSearchableInfo.Finished) {
                    callback?.invoke(setOnDrawListener.read(ad.startSize),
                        newData.`MediaBrowserCompat$CustomActionResultReceiver`().IconCompatParcelizer())
                }
            }
        }
        animData = ad
        // While an animation runs, this value differs from requestedTime.
        return ad.width.MediaMetadataCompat().`MediaBrowserCompat$CustomActionResultReceiver`()
    }

    /**
     * Running animation together with the size it started from.
     */
    class AnimData(
        /**
         * Animation controller.
         */
        val width: setMaxWidth<setOnDrawListener, setSplitTrack>,

        /**
         * Size at which the current animation started.
         */
        var startSize: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnimData) return false

            if (width != other.width) return false
            // Sizes are compared with setOnDrawListener.read, the same helper used for size
            // comparisons in read, rather than with ==.
            if (!setOnDrawListener.read(startSize, other.startSize)) return false
            return true
        }

        override fun hashCode(): Int {
            // Both fields that equals checks feed into the hash, so equal instances hash equally.
            return (width.hashCode() * 31 + setOnDrawListener.`MediaBrowserCompat$CustomActionResultReceiver`(startSize))
        }

        override fun toString(): String {
            return "AnimData(anim=$width, startSize=${setOnDrawListener.MediaMetadataCompat(startSize)})"
        }
    }
}
