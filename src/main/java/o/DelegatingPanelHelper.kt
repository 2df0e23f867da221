/*
 * A PanelHelper node that measures, reports intrinsic sizes and draws by delegating to its wrapped
 * helper through a replaceable MeasuringModifier. When that modifier is an
 * ExtendedMeasuringModifier, measure also uses the size measured by the inner ResultReceiver and
 * the constraints that receiver saved in shadow, so the receiver has to be measured first.
 * Placement writes its width and layout direction into the shared static Placement state and
 * restores the earlier values afterwards. The companion holds one paint, shared by every instance,
 * for drawing bounds.
 */
package o

class DelegatingPanelHelper(activity: StabilizedGpsActivity, private var referenceType: MeasuringModifier) :
    PanelHelper(activity) {

    /**
     * Created up front only when the activity has a lifecycle; otherwise it stays null until
     * ensureResultReceiver is called.
     */
    private var searchResultReceiver: HelperDelegate? = if (activity.lifecycle != null) ResultReceiver() else null

    /**
     * Constraints recorded by ResultReceiver.measure; the extended branch of measure reads it with
     * !!, so it throws if the receiver has not measured yet.
     */
    private var shadow: SizeConstraints? = null

    fun getReferenceType() = referenceType

    /**
     * Every measuring and intrinsic call reads the modifier through getReferenceType at call time,
     * so a swap applies from the next pass.
     */
    fun setReferenceType(type: MeasuringModifier) {
        this.referenceType = type
    }

    override fun fullyDrawnExecutor(): NodeChain.Node {
        return referenceType.createFullyDrawnExecutor()
    }

    /**
     * Wrapped helper, which is expected to be present.
     */
    fun panelHelper(): PanelHelper {
        return wrappedHelper()!!
    }

    override fun getSearchResultReceiver(): HelperDelegate? {
        return searchResultReceiver
    }

    override fun setSearchResultReceiver(type: HelperDelegate?) {
        searchResultReceiver = type
    }

    // create new receiver
    override fun ensureResultReceiver() {
        // Creates a receiver only when none exists, so an existing receiver and the positions it
        // has cached are kept.
        if (getSearchResultReceiver() == null) {
            setSearchResultReceiver(ResultReceiver())
        }
    }

    override fun measure(l: Long): UpdateMetadataRequestEntity {
        // Records the incoming constraints on this node before the modifier measures.
        PanelHelper.setConstraints(this, l)
        val rating = when (val input = getReferenceType()) {
            is ExtendedMeasuringModifier -> {
                val measurable = panelHelper()
                // Requires a receiver; its measured width and height are packed into one value and
                // passed along with shadow's packed constraints.
                val result = getSearchResultReceiver()!!.addMenuProvider()
                input.measureWithSize(
                    this,
                    measurable,
                    l,
                    SizePacking.write(result.width(), result.height()),
                    shadow!!.packedValue()
                )
            }
            else -> input.measure(this, panelHelper(), l)
        }

        // The result is applied before onCreate runs, and the node itself is returned as the
        // measure result.
        applyResult(rating)

        onCreate()
        return this
    }

    /**
     * Minimum intrinsic width; write(Int) below gives the minimum intrinsic height.
     */
    override fun read(i: Int): Int {
        return when (val input = getReferenceType()) {
            is ExtendedMeasuringModifier -> input.extendedMinWidth(this, panelHelper(), i)
            else -> input.minIntrinsicWidth(this, panelHelper(), i)
        }
    }

    override fun maxIntrinsicWidth(i: Int): Int {
        return when (val input = getReferenceType()) {
            is ExtendedMeasuringModifier -> input.extendedMaxWidth(this, panelHelper(), i)
            else -> input.maxIntrinsicWidth(this, panelHelper(), i)
        }
    }

    override fun write(i: Int): Int {
        return when (val input = getReferenceType()) {
            is ExtendedMeasuringModifier -> input.extendedMinHeight(this, panelHelper(), i)
            else -> input.minIntrinsicHeight(this, panelHelper(), i)
        }
    }

    override fun maxIntrinsicHeight(i: Int): Int {
        // For the extended modifier the max height comes from its read, otherwise from write.
        return when (val input = getReferenceType()) {
            is ExtendedMeasuringModifier -> input.read(this, panelHelper(), i)
            else -> input.write(this, panelHelper(), i)
        }
    }

    override fun place(l: Long, f: Float, layerBlock: (LayerScope) -> Unit) {
        super.place(l, f, layerBlock)

        // When this check is true, placement ends here and no children are placed.
        if (addOnPictureInPictureModeChangedListener()) {
            return
        }
        onPictureInPictureModeChanged()

        val width = PackedSize.write(measuredSize())
        val direction = layoutDirection()

        // keep the shared placement state, so it may be restored after children are placed
        val previousCoordinates = UpdateMetadataRequestEntity.Placement.coordinates
        val previousWidth = UpdateMetadataRequestEntity.Placement.parentWidth
        val previousDirection = UpdateMetadataRequestEntity.Placement.parentDirection
        val previousOwner = UpdateMetadataRequestEntity.Placement.owner
        UpdateMetadataRequestEntity.Placement.parentWidth = width
        UpdateMetadataRequestEntity.Placement.parentDirection = direction
        // The value returned here is handed to setPlacingForAlignment once the children are
        // placed.
        val forAlignment = UpdateMetadataRequestEntity.Placement.configureForAlignment(this)
        addMenuProvider().placeChildren()
        setPlacingForAlignment(forAlignment)
        // Restoring all four values, including coordinates and owner that are not set above, stops
        // whatever this node's child placement left there from reaching the caller and its
        // siblings.
        UpdateMetadataRequestEntity.Placement.parentWidth = previousWidth
        UpdateMetadataRequestEntity.Placement.parentDirection = previousDirection
        UpdateMetadataRequestEntity.Placement.coordinates = previousCoordinates
        UpdateMetadataRequestEntity.Placement.owner = previousOwner
    }

    override fun write(module: SensorModule): Int {
        // Uses the receiver's position, which also caches it, when a receiver exists, and computes
        // it directly otherwise.
        return getSearchResultReceiver()?.positionOf(module) ?: AlignmentSupport.read(this, module)
    }

    override fun drawSelf(original: DrawTarget) {
        panelHelper().draw(original)
        // Bounds are drawn on top of the wrapped helper's content, and only while the owner
        // enables bound drawing.
        if (OwnerAccess.read(addOnConfigurationChangedListener()).drawBoundsEnabled()) {
            write(original, products)
        }
    }

    /**
     * Inner delegate that measures against the wrapped helper's own receiver and shares
     * getReferenceType and shadow with the outer node.
     */
    private inner class ResultReceiver : HelperDelegate(this@DelegatingPanelHelper) {

        override fun write(module: SensorModule): Int {
            val read = AlignmentSupport.read(this, module)
            // Caches each computed position by module; a repeat call for the same module
            // overwrites the entry.
            cachedPositions().put(module, read)
            return read
        }

        override fun measure(l: Long): UpdateMetadataRequestEntity {
            HelperDelegate.setConstraints(this, l)

            // Saved for the outer node's extended measure branch.
            shadow = SizeConstraints.fromPacked(l)

            val rating = getReferenceType().measure(
                this,
                panelHelper().getSearchResultReceiver()!!, l
            )
            HelperDelegate.setResult(this, rating)
            return this
        }

        override fun read(i: Int): Int {
            return getReferenceType().minIntrinsicWidth(this, panelHelper().getSearchResultReceiver()!!, i)
        }

        override fun maxIntrinsicWidth(i: Int): Int {
            return getReferenceType().maxIntrinsicWidth(this, panelHelper().getSearchResultReceiver()!!, i)
        }

        override fun write(i: Int): Int {
            return getReferenceType().minIntrinsicHeight(this, panelHelper().getSearchResultReceiver()!!, i)
        }

        override fun maxIntrinsicHeight(i: Int): Int {
            return getReferenceType().write(this, panelHelper().getSearchResultReceiver()!!, i)
        }
    }

    companion object {

        /**
         * Built once with a 1-pixel stroke, the default color and the default mode.
         */
        private val products: PaintSettings = PaintFactory.read().apply {
            setColor(ColorValue.defaultColor())
            setStrokeWidth(1.0f)
            setMode(PaintMode.defaultMode())
        }
    }
}
