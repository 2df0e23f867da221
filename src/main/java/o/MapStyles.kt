/*
 * Builds and holds the map's shared Paint objects and path effects, configured from
 * HardwareButtonPrefs and PrefsRegistry values. The init block creates each lateinit paint right
 * before the setup method that configures it, so the fields can be read only once initialization
 * finishes. The public setup methods can be called again later to re-read preferences into the
 * existing paint fields. Before drawing, refresh rescales text sizes and recolours the dashed and
 * label paints only when the GpsSourceManager enabled state differs from lastState.
 * updateTrackStyles derives two StrokePaints sets from the track line colour, and applyStrokes
 * picks one set and one pair of widths for it.
 */
package o

import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PathEffect
import android.graphics.Typeface
import app.Logger4
import o.PaintStyles as PaintHelper

internal object MapStyles {
    const val SIZE_FACTOR = 8

    /**
     * Set once in init to `access$300`.read(4); innerUnitValue is that minus read(2). applyStrokes
     * uses this pair as widths when icons is true.
     */
    var unitValue: Float = 0.0f
        private set
    var innerUnitValue: Float = 0.0f
        private set

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, as in every Paint(1) here.
     */
    val arrowPaint = Paint(1)
    val linePaint = Paint(1)
    /**
     * init replaces this with a copy of linePaint taken after linePaint is configured, so the
     * instance created here is discarded; the same happens to redLinePaint and redLinePaintCopy.
     */
    var linePaintCopy = Paint(1)
        private set
    var redLinePaint = Paint(1)
        private set
    private var redLinePaintCopy = Paint(1)
    var arrowPathEffect: PathEffect
        private set

    private lateinit var waypointVisStyle: GeoDataStyle
    private lateinit var waypointSelStyle: GeoDataStyle
    lateinit var fillPaint: Paint
        private set
    lateinit var outlinePaint: Paint
        private set

    /**
     * Written only by updateTrackStyles, already passed through `access$300`.read; applyStrokes
     * uses them as widths when icons is false.
     */
    private var iconSize: Float = 0.0f
    private var iconOffset: Float = 0.0f

    val iconSizeValue: Float get() = iconSize
    val iconOffsetValue: Float get() = iconOffset

    lateinit var trackPaint: Paint
        private set
    lateinit var trackOutlinePaint: Paint
        private set
    lateinit var dashedPaint: Paint
        private set
    lateinit var dashedPaintAlt: Paint
        private set

    lateinit var labelPaint: Paint
        private set
    lateinit var labelOutlinePaint: Paint
        private set

    lateinit var centerPaint: Paint
        private set
    lateinit var centerOutlinePaint: Paint
        private set

    lateinit var bottomPaint: Paint
        private set
    lateinit var bottomOutlinePaint: Paint
        private set

    lateinit var textPaint: Paint
        private set
    lateinit var bgFillPaint: Paint
        private set
    lateinit var bgStrokePaint: Paint
        private set
    lateinit var fillPaintCopy: Paint
        private set
    lateinit var strokePaintCopy: Paint
        private set

    lateinit var primaryStrokes: StrokePaints
        private set
    lateinit var secondaryStrokes: StrokePaints
        private set

    lateinit var leftTextPaint: Paint
        private set
    lateinit var rightTextPaint: Paint
        private set
    lateinit var grayFillPaint: Paint
        private set
    lateinit var redArrowPaint: Paint
        private set
    lateinit var greenFillPaint: Paint
        private set

    lateinit var bottomLeftPaint: Paint
        private set
    lateinit var bottomLeftOutlinePaint: Paint
        private set
    lateinit var bottomRightPaint: Paint
        private set
    lateinit var bottomRightOutlinePaint: Paint
        private set

    /**
     * -1 matches neither 0 nor 1, the values updateLabels stores, so the first unforced comparison
     * always recolours.
     */
    private var lastState = -1

    fun setupTrack() {
        PaintHelper.drawSegment(
            trackPaint,
            trackOutlinePaint,
            HardwareButtonPrefs.trackColor().value(),
            HardwareButtonPrefs.trackColorAlt().value()
        )
    }

    fun setupDashed() {
        val dashPath = Path().apply {
            moveTo(-5.0f, 0.0f)
            lineTo(5.0f, 0.0f)
        }

        // Dash on for read(10) and off for read(6), phase 0; one effect instance is shared by both
        // dashed paints.
        val dashEffect = DashPathEffect(
            floatArrayOf(
                `access$300`.read(10.0f),
                `access$300`.read(6.0f)
            ),
            0.0f
        )

        dashedPaint.pathEffect = dashEffect
        dashedPaintAlt.pathEffect = dashEffect

        setTextSizes(
            labelPaint,
            labelOutlinePaint,
            HardwareButtonPrefs.labelSize().textSize()
        )
        // Forced so the colours are applied even when lastState already equals the current GPS
        // state, for example after the colour preferences change while the state stays the same.
        updateLabels(true)
    }

    // Recolors the dashed and label paints only when the source state changed, unless forced.
    private fun updateLabels(force: Boolean = false) {
        // Encoded as 0 or 1 so it can be compared with lastState.
        val enabled = if (GpsSourceManager.isEnabled()) 1 else 0

        if (force || lastState != enabled) {
            lastState = enabled

            val colorA: Int
            val colorB: Int

            // The chosen pair goes to both the dashed paints and the label paints, so those paints
            // always share one state's colours.
            if (enabled == 1) {
                colorA = HardwareButtonPrefs.activeColorA().value()
                colorB = HardwareButtonPrefs.activeColorB().value()
            } else {
                colorA = HardwareButtonPrefs.inactiveColorA().value()
                colorB = HardwareButtonPrefs.inactiveColorB().value()
            }

            PaintHelper.drawSegment(dashedPaint, dashedPaintAlt, colorA, colorB)
            PaintHelper.applyColors(labelPaint, labelOutlinePaint, colorA, colorB)
        }
    }

    fun setupCenterText() {
        PaintHelper.applyColors(
            centerPaint,
            centerOutlinePaint,
            HardwareButtonPrefs.centerColorA().value(),
            HardwareButtonPrefs.centerColorB().value()
        )
        setTextSizes(
            centerPaint,
            centerOutlinePaint,
            HardwareButtonPrefs.centerSize().textSize()
        )
    }

    fun setupBottom() {
        PaintHelper.drawSegment(
            bottomPaint,
            bottomOutlinePaint,
            HardwareButtonPrefs.bottomColorA().value(),
            HardwareButtonPrefs.bottomColorB().value()
        )
    }

    /**
     * Colour is set before alpha because setting a colour also replaces the alpha; alpha 150 and
     * 80 out of 255 then make these paints translucent.
     */
    private fun setupArrows() {
        redArrowPaint.color = -65281
        redArrowPaint.alpha = 150
        redArrowPaint.pathEffect = CornerPathEffect(1.0f)

        greenFillPaint.style = Paint.Style.FILL
        greenFillPaint.color = -16711936
        greenFillPaint.alpha = 80
    }

    /**
     * Both pairs take the same outline colours, but bottomLeft goes through drawSegment and
     * bottomRight through applyColors; only bottomRight gets a text size.
     */
    fun setupBottomLeftRight() {
        PaintHelper.drawSegment(
            bottomLeftPaint,
            bottomLeftOutlinePaint,
            HardwareButtonPrefs.outlineColorA().value(),
            HardwareButtonPrefs.outlineColorB().value()
        )
        PaintHelper.applyColors(
            bottomRightPaint,
            bottomRightOutlinePaint,
            HardwareButtonPrefs.outlineColorA().value(),
            HardwareButtonPrefs.outlineColorB().value()
        )
        setTextSizes(
            bottomRightPaint,
            bottomRightOutlinePaint,
            HardwareButtonPrefs.outlineSize().textSize()
        )
    }

    /**
     * The only place here that sizes leftTextPaint, rightTextPaint and textPaint; init leaves them
     * at Paint's default size. updateLabels is not forced, so labels recolour only if the GPS
     * state flipped.
     */
    fun refresh() {
        setTextSizes(leftTextPaint, rightTextPaint, 14.0f)
        setTextSize(textPaint, 14.0f)
        updateLabels()
    }

    /**
     * Example: applyStrokes(true, false) gives secondaryStrokes the iconSize and iconOffset
     * widths, the same widths updateTrackStyles sets.
     */
    fun applyStrokes(paintAlt: Boolean, icons: Boolean) {
        val paints = if (!paintAlt) primaryStrokes else secondaryStrokes

        if (!icons) {
            paints.setWidths(iconSize, iconOffset)
        } else {
            paints.setWidths(unitValue, innerUnitValue)
        }
    }

    fun setTextSizes(paint: Paint, outlinePaint: Paint, size: Float) {
        setTextSize(paint, size)
        setTextSize(outlinePaint, size)
    }

    private fun setTextSize(paint: Paint, size: Float) {
        paint.textSize = scale(size)
    }

    /**
     * textScale is a percentage: textScale 150 with value 14 gives 1.5 × read(14), and 100 returns
     * read(value) unchanged.
     */
    fun scale(value: Float): Float =
        (PrefsRegistry.textScale().value().toFloat() / 100.0f) *
            `access$300`.read(value)

    fun setShadow(paint: Paint) {
        // Blur radius is one third of a scaled size-14 text, with zero offset, so the shadow
        // surrounds the glyphs evenly.
        paint.setShadowLayer(scale(14.0f) / 3.0f, 0.0f, 0.0f, -1)
    }

    fun updateTrackStyles() {
        val base = PrefsRegistry.trackLineStyle().colorValue()
        val contrast = PaintHelper.contrastColor(base)
        // Integer division quarters the alpha: 255 becomes 63, and 3 becomes 0.
        val altColor = PaintHelper.withAlpha(base, Color.alpha(base) / 4)
        val altContrast = PaintHelper.contrastColor(altColor)

        iconSize = PrefsRegistry.trackLineStyle().iconSize()
        // Clamped before read, so a preference of 5 yields iconSize read(8) and iconOffset read(8)
        // − read(4).
        if (iconSize < 8.0f) {
            iconSize = 8.0f
        }

        iconSize = `access$300`.read(iconSize)
        iconOffset = iconSize - `access$300`.read(4.0f)

        val arrowLength = `access$300`.read(8.0f)

        // Triangle with its tip read(8) ahead and base ±read(3); PathDashPathEffect stamps it
        // every Dimensions.arrowSize, and ROTATE turns each stamp to the line direction. dashLeft
        // puts the tip at −arrowLength, so redLinePaintCopy's arrows point backwards.
        val dashRight = Path().apply {
            moveTo(0.0f, -`access$300`.read(3.0f))
            lineTo(arrowLength, 0.0f)
            lineTo(0.0f, `access$300`.read(3.0f))
        }

        redLinePaint.pathEffect = PathDashPathEffect(
            dashRight,
            Dimensions.arrowSize,
            0.0f,
            PathDashPathEffect.Style.ROTATE
        )

        val dashLeft = Path().apply {
            moveTo(0.0f, -`access$300`.read(3.0f))
            lineTo(-arrowLength, 0.0f)
            lineTo(0.0f, `access$300`.read(3.0f))
        }

        redLinePaintCopy.pathEffect = PathDashPathEffect(
            dashLeft,
            Dimensions.arrowSize,
            0.0f,
            PathDashPathEffect.Style.ROTATE
        )

        // Both sets get identical widths; they differ only in colour, with secondary using the
        // contrast colours.
        primaryStrokes.setWidths(iconSize, iconOffset)
        primaryStrokes.setColors(altColor, base)

        secondaryStrokes.setWidths(iconSize, iconOffset)
        secondaryStrokes.setColors(altContrast, contrast)
    }

    /**
     * Four stroke paints for one track layer. wide, narrow and wideCopy are copies of base made at
     * construction, so they inherit its style, anti-alias, join and cap, while later width and
     * colour changes stay per paint.
     */
    class StrokePaints {
        val base = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.BUTT
        }

        val wide = Paint(base)
        val narrow = Paint(base)
        val wideCopy = Paint(base)

        /**
         * Example: iconSize 20 and offset 16 give base 8, wide 16, wideCopy 16 and narrow 20.
         */
        fun setWidths(iconSize: Float, offset: Float) {
            base.strokeWidth = offset / 2.0f
            wide.strokeWidth = offset
            narrow.strokeWidth = iconSize
            wideCopy.strokeWidth = offset
        }

        /**
         * wideCopy takes color through withAlpha with half of dimmer(color) as the alpha.
         */
        fun setColors(baseColor: Int, color: Int) {
            base.color = baseColor
            wide.color = color
            narrow.color = PaintHelper.lighterColor(color)
            wideCopy.color = PaintHelper.withAlpha(
                color,
                PaintHelper.dimmer(color) / 2
            )
        }
    }

    init {
        // Logs only when the default category's minimum priority is DEBUG or lower.
        val verbose = LogCategory.default
        if (verbose.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(verbose, null),
                "init started"
            )
        }

        val size = `access$300`.read(4.0f)
        unitValue = size
        innerUnitValue = size - `access$300`.read(2.0f)

        // Chevron read(15) long and ±read(4) wide, stamped every read(50) starting at phase
        // read(25) and rotated along the path.
        arrowPathEffect = PathDashPathEffect(
            Path().apply {
                moveTo(0.0f, -`access$300`.read(4.0f))
                lineTo(`access$300`.read(15.0f), 0.0f)
                lineTo(0.0f, `access$300`.read(4.0f))
            },
            `access$300`.read(50.0f),
            `access$300`.read(25.0f),
            PathDashPathEffect.Style.ROTATE
        )

        arrowPaint.apply {
            color = -16777216
            strokeWidth = `access$300`.read(2.0f)
            style = Paint.Style.STROKE
        }

        linePaint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        // Copied after linePaint is configured, so it inherits the stroke style and anti-alias.
        linePaintCopy = Paint(linePaint)

        // Stroke width 0 draws a hairline. redLinePaintCopy copies this paint after the change, so
        // it shares the colour and width; updateTrackStyles later adds each paint's arrow effect.
        redLinePaint = Paint(linePaint).apply {
            color = -65536
            strokeWidth = 0.0f
        }

        redLinePaintCopy = Paint(redLinePaint)

        // !! throws if createStyle returns null, which aborts initialization of the whole object.
        waypointVisStyle = GeoDataStyleFactory.createStyle(
            IconFactory.fromResource(
                com.dradenia.locus.core.R.drawable.ic_track_waypoint_vis
            ).size(
                IconSize.DEFAULT
            ).toBitmap(),
            false
        )!!
        waypointVisStyle.setAnchorMode(2)

        waypointSelStyle = GeoDataStyleFactory.createStyle(
            IconFactory.fromResource(
                com.dradenia.locus.core.R.drawable.ic_track_waypoint_sel
            ).size(
                IconSize.DEFAULT
            ).toBitmap(),
            false
        )!!
        waypointSelStyle.setAnchorMode(2)

        fillPaint = Paint(1)
        outlinePaint = Paint(1)

        // Alpha is set after the colour, leaving the fill at 25 and the outline at 100 out of 255.
        fillPaint.apply {
            style = Paint.Style.FILL
            color = HardwareButtonPrefs.overlayColor().value()
            alpha = 25
        }

        outlinePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = `access$300`.read(1.5f)
            color = HardwareButtonPrefs.overlayColor().value()
            alpha = 100
        }

        // Each pair is created right before its setup call because the setup reads these lateinit
        // fields and would throw if they were still unset.
        trackPaint = Paint(1)
        trackOutlinePaint = Paint(1)
        setupTrack()

        dashedPaint = Paint(1)
        dashedPaintAlt = Paint(1)
        labelPaint = Paint(1)
        labelOutlinePaint = Paint(1)
        lastState = -1
        setupDashed()

        centerPaint = Paint(1)
        centerOutlinePaint = Paint(1)
        setupCenterText()

        bottomPaint = Paint(1)
        bottomOutlinePaint = Paint(1)
        setupBottom()

        textPaint = Paint(1)
        bgFillPaint = Paint()
        bgStrokePaint = Paint()

        textPaint.apply {
            textAlign = Paint.Align.CENTER
            color = HardwareButtonPrefs.textColor().value()
            typeface = Typeface.DEFAULT_BOLD
        }

        bgFillPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = HardwareButtonPrefs.bgFillColor().value()
        }

        bgStrokePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = HardwareButtonPrefs.bgStrokeColor().value()
        }

        // Copied after bgFillPaint and bgStrokePaint are configured, so only the overridden colour
        // and stroke width differ.
        fillPaintCopy = Paint(bgFillPaint).apply {
            color = HardwareButtonPrefs.bgFillAltColor().value()
        }

        strokePaintCopy = Paint(bgStrokePaint).apply {
            color = HardwareButtonPrefs.bgStrokeAltColor().value()
            strokeWidth = `access$300`.read(1.5f)
        }

        // Must come before updateTrackStyles, which writes into both sets and into the
        // redLinePaint and redLinePaintCopy instances created above.
        primaryStrokes = StrokePaints()
        secondaryStrokes = StrokePaints()
        updateTrackStyles()

        leftTextPaint = Paint(1)
        rightTextPaint = Paint(1)
        grayFillPaint = Paint(1)

        // Text sizes for these are set later by refresh.
        leftTextPaint.textAlign = Paint.Align.CENTER
        rightTextPaint.textAlign = Paint.Align.CENTER

        PaintHelper.applyColors(
            leftTextPaint,
            rightTextPaint,
            -16777216,
            -1
        )

        grayFillPaint.apply {
            style = Paint.Style.FILL
            color = -3355444
        }

        redArrowPaint = Paint(1)
        greenFillPaint = Paint(1)
        setupArrows()

        bottomLeftPaint = Paint(1)
        bottomLeftOutlinePaint = Paint(1)
        bottomRightPaint = Paint(1)
        bottomRightOutlinePaint = Paint(1)
        setupBottomLeftRight()

        // Reached only if every step above succeeded, such as both waypoint style creations.
        StartupLog.Marker.log("init done")
    }

    /** This object, as Java callers reach it. */
    @JvmField
    val instance: MapStyles = this

    /** Run before each draw of the map items: text sizes, and label colours if the GPS state changed ([refresh]). */
    fun update() = refresh()
}
