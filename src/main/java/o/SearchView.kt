/*
 * Sizes a single child to a size driven by a transition. The child is measured first. In preview,
 * its measured size becomes the layout size, and calculate passes a size animation, built from two
 * callbacks, to source.read. Outside preview, the layout size is the animation's current packed
 * value. Both callbacks look up per-state sizes in sizeMap and treat a missing entry as zero. The
 * child is placed at the offset the source's alignment gives. SavedState gathers the
 * animation-spec factories.
 */
package o

internal class SearchView<S>(
    private var source: TransitionScope<S>,
    private var sizeAnimation: StateTransition<S>.LazyAnimation<PackedSize, Vector2>,
    private var sizePolicy: ValueHolder<out ResizePolicy>,
) : MeasureNode() {

    fun setSource(source: TransitionScope<S>) {
        this.source = source
    }

    fun getSource(): TransitionScope<S> = source

    fun setSizeAnimation(sizeAnimation: StateTransition<S>.LazyAnimation<PackedSize, Vector2>) {
        this.sizeAnimation = sizeAnimation
    }

    /**
     * The cast only drops the out projection so value() is typed as ResizePolicy; it is unchecked,
     * so nothing is verified at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSizePolicy(): ValueHolder<ResizePolicy> {
        return this.sizePolicy as ValueHolder<ResizePolicy>
    }

    fun setSizePolicy(sizePolicy: ValueHolder<out ResizePolicy>) {
        this.sizePolicy = sizePolicy
    }

    /**
     * The child is measured once with the incoming constraints, before either branch, so the size
     * and the alignment below share the same measured width and height.
     */
    override fun calculate(scope: LayoutScope, measurable: MeasurableItem, l: Long): LayoutResult {
        val entity = measurable.measure(l)
        val write: Long

        // In preview the measured size is the target and the size animation is (re)built;
        // otherwise the current animated size is used.
        if (scope.isPreview()) {
            write = SizePacking.write(
                entity.width(),
                entity.height()
            )

            // Spec callback: the sizes stored for the pair's initial and target states become the
            // animation's start and end, and either one falls back to zero when its state has no
            // entry.
            source.read(
                sizeAnimation.animate(
                    { pair: StateTransition.StatePair<S> ->
                        val colors = getSource().sizeMap()[pair.initialState()] as MutableValueHolder<PackedSize>?
                        val l1 = colors?.let { it.value().packedValue() }
                            ?: PackedSize.Companion.zero()

                        val colors1 = getSource().sizeMap()[pair.targetState()] as MutableValueHolder<PackedSize>?
                        val l2 = colors1?.let { it.value().packedValue() }
                            ?: PackedSize.Companion.zero()

                        val options = getSizePolicy().value()
                        // With no policy value, the fallback is the elastic factory with its
                        // defaults (ratio 1.0, stiffness 1500) and no threshold.
                        options?.specFor(l1, l2) ?: SavedState.write<PackedSize>(threshold = null)
                    },
                    { state: S ->
                        val colors = getSource().sizeMap()[state] as MutableValueHolder<*>?
                        val size = colors?.let { it.value() as PackedSize }
                        PackedSize.read(
                            size?.packedValue()
                                ?: PackedSize.Companion.zero()
                        )
                    }
                )
            )
        } else {
            // The !! throws if source.read() returns null, so a current value must exist whenever
            // the scope is not in preview.
            write = getSource().read()!!.value().packedValue()
        }

        // Aligns the child's measured size within the layout size, always in Ltr, and the result
        // becomes the child's placement offset.
        val l1 = getSource().write().align(
            SizePacking.write(
                entity.width(),
                entity.height()
            ),
            write,
            Direction.Ltr
        )

        // Both reported dimensions come from write, so the node's size follows the animation
        // rather than the child.
        return LayoutHelper.layout(
            scope,
            PackedSize.write(write),
            PackedSize.height(write),
            null, { it ->
                UpdateMetadataRequestEntity.Placement.place(
                    it,
                    entity,
                    l1,
                    0.0f,
                    2,
                    null
                )
            },
            4,
            null
        )
    }

    object SavedState {
        fun <T, V : ValueVector> convert(
            converter: VectorConverter<T, V>,
            value: T
        ): V? {
            return write(converter, value)
        }

        private fun <T, V : ValueVector> write(converter: VectorConverter<T, V>, value: T?): V? {
            return if (value == null) null else converter.toVector().invoke(value)
        }

        fun <T> timed(
            duration: Int = 300,
            delay: Int = 0,
            easing: EasingCurve? = EasingCurves.write()
        ): TimedSpec<T> {
            return TimedSpec(duration, delay, easing)
        }

        fun <T> write(
            ratio: Float = 1.0f,
            stiffness: Float = 1500.0f,
            threshold: T? = null
        ): ElasticSpec<T> {
            return ElasticSpec(ratio, stiffness, threshold)
        }

        /**
         * The block fills the config before the spec is constructed, so every setting it makes
         * reaches the spec.
         */
        fun <T> frameSpec(block: (FrameSpec.Config<T>) -> Unit): FrameSpec<T> {
            val config = FrameSpec.Config<T>()
            block(config)
            return FrameSpec(config)
        }

        fun <T> repeating(
            animation: RepeatableAnimation<T>,
            repeatMode: RepeatMode = RepeatMode.Restart,
            offset: Long = StartDelay.read(0, 0, 2, null)
        ): RepeatSpec<T> {
            return RepeatSpec(animation, repeatMode, offset, null)
        }

        fun <T> write(delay: Int = 0): InstantSpec<T> {
            return InstantSpec(delay)
        }
    }
}
