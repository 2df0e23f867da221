/*
 * Declares a drawing surface that paints segments, strokes, boxes, rounded boxes, discs, shapes
 * and images, and reports its size and center. Each draw call takes either a color Long or a
 * PaintSource, plus alpha, a TintFilter and an Int mode code. Most calls also take an
 * ActiveSubscriptionParams style. Points, sizes and corner radii are passed as Long values. The
 * companion supplies a default mode code and a default quality level for callers to pass in.
 */
package o

interface VoucherDetail : ScaleScope {

    fun getFormat(): AvailableItemPurchase

    fun drawSegment(
        color: Long,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    /**
     * Both stroke calls take width, cap and effect, and unlike the other draw calls they take no
     * style argument.
     */
    fun drawStroke(
        color: Long,
        start: Long,
        end: Long,
        width: Float,
        cap: Int,
        effect: PurchasePremiumLcResponse,
        alpha: Float,
        filter: TintFilter,
        mode: Int
    )

    /**
     * Here style comes before alpha, the reverse of the other box and segment calls, so positional
     * callers must keep this order.
     */
    fun drawRoundedBox(
        color: Long,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        style: ActiveSubscriptionParams,
        alpha: Float,
        filter: TintFilter,
        mode: Int
    )

    fun drawBoxWithSource(
        source: PaintSource,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun drawRoundedBoxWithSource(
        source: PaintSource,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun size(): Long

    fun drawBox(
        color: Long,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun drawShapeWithSource(
        shape: PathShape,
        source: PaintSource,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun drawImage(
        image: ImageData,
        topLeft: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    /**
     * Paints the srcOffset/srcSize region of image into dstOffset/dstSize. It is the only draw
     * call that takes a quality, for which defaultQuality() gives a value.
     */
    fun drawImageRegion(
        image: ImageData,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int,
        quality: Int
    )

    fun center(): Long

    fun getNextOrderDate(): Direction

    fun drawShape(
        shape: PathShape,
        color: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun drawDisc(
        color: Long,
        radius: Float,
        center: Long,
        alpha: Float,
        style: ActiveSubscriptionParams,
        filter: TintFilter,
        mode: Int
    )

    fun drawStrokeWithSource(
        source: PaintSource,
        start: Long,
        end: Long,
        width: Float,
        cap: Int,
        effect: PurchasePremiumLcResponse,
        alpha: Float,
        filter: TintFilter,
        mode: Int
    )

    companion object DrawDefaults {
        // Both values are read once, when DrawDefaults is initialized, so later changes to what
        // these sources return are not picked up.
        private val modeValue: Int = ModeCodes.shared.defaultCode()
        private val qualityValue: Int = QualityLevels.defaults.defaultLevel()

        fun defaultMode(): Int = modeValue

        fun defaultQuality(): Int = qualityValue
    }
}
