/*
 * Builds small badge bitmaps from text, a drawable resource or a bitmap, framed by an optional
 * outline and a background shape, and places them on views or into bitmaps. A constructor sets the
 * single content source and then runs an optional configuration block on the new builder.
 * buildBadge picks the source and hands it to textBadge or bitmapBadge; both call frame, which
 * sizes the canvas, paints the outline and background, and then runs a lambda that draws the
 * content on top. Settings are mutable fields read only at build time, so any change made after
 * construction affects the next build.
 */
package icons

import o.ColorHelper
import o.IconSize
import o.PaintUtils
import o.ResourceUtils
import o.ScreenSize
import o.ThemeColors
import androidx.core.view.doOnLayout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange

/**
 * Simple [Bitmap] badge builder.
 */
class BadgeBuilder private constructor() {

    /**
     * Background fill for every badge; resource icons are also tinted with its contrast colour.
     */
    var badgeColor = ThemeColors.defaultColor()

    /**
     * Show border around background.
     */
    var showBorder: Boolean = true

    /**
     * When true, frame paints an outer shape in outlineColor and insets the background by padding,
     * and bitmapBadge insets the image by the same amount.
     */
    var showOutline: Boolean = true

    @ColorInt
    var outlineColor: Int = Color.WHITE

    /**
     * Pixels; besides the outline inset, frame always adds it to the canvas size, whether or not
     * an outline is drawn.
     */
    @IntRange(from = 0)
    var padding: Int = ScreenSize.dpToPx(2f).toInt()

    var shape: BadgeShape = BadgeShape.RECT

    /**
     * Zero means no resource source; buildBadge tests for != 0.
     */
    private var iconResId: Int = 0

    private var iconBitmap: Bitmap? = null

    private var text: String? = null

    /**
     * Each secondary constructor sets its source before running block, so block can override any
     * default but not swap the source.
     */
    @JvmOverloads
    constructor(
        text: String, block: (BadgeBuilder.() -> Unit)? = null
    ) : this() {
        this.text = text
        block?.invoke(this)
    }

    constructor(
        @DrawableRes resId: Int,
        block: (BadgeBuilder.() -> Unit)? = null
    ) : this() {
        this.iconResId = resId
        block?.invoke(this)
    }

    constructor(
        bmp: Bitmap,
        block: (BadgeBuilder.() -> Unit)? = null
    ) : this() {
        this.iconBitmap = bmp
        block?.invoke(this)
    }

    /**
     * Leaves only the content visible: a transparent background, with the outline and background
     * shape both switched off; padding still enlarges the frame.
     */
    fun reset() {
        badgeColor = ResourceUtils.getColor(android.R.color.transparent)
        showBorder = false
        showOutline = false
    }

    /**
     * Create a badge bitmap based on current settings
     */
    fun buildBadge(scanner: IconSize): Bitmap {
        // Non-blank text wins; blank text (for example " " from the String constructor) falls
        // through, and with no other source the call throws IllegalStateException.
        return when {
            !text.isNullOrBlank() -> textBadge(text!!, scanner, badgeColor)
            iconResId != 0 -> bitmapBadge(
                bitmap = IconBuilder.create(iconResId)
                    .tint(
                        ColorHelper.contrastColor(badgeColor)
                    ).toBitmap(),
                scanner = scanner
            )
            iconBitmap != null -> bitmapBadge(
                bitmap = iconBitmap!!,
                scanner = scanner
            )
            else -> throw IllegalStateException("No badge source defined")
        }
    }

    /**
     * Create a badge bitmap with text inside.
     */
    private fun textBadge(text: String, scanner: IconSize,
            @ColorInt bgColor: Int): Bitmap {
        // Centre alignment makes the x passed to drawText the horizontal middle, and the colour
        // contrasts with the background.
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ColorHelper.contrastColor(bgColor)
            textAlign = Paint.Align.CENTER
            textSize = ScreenSize.dpToPx(12f)
            typeface = Typeface.DEFAULT_BOLD
        }

        val textBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBounds)

        // The frame is first grown to at least the scanner size, then the whole bitmap is scaled
        // to scanner.height. The baseline y = (canvasHeight + textHeight) / 2 centres the measured
        // bounds vertically; for a 40 px canvas and 12 px text it is 26.
        return ImageUtils.scaleToHeight(
            frame(
                width = textBounds.width(),
                height = textBounds.height(),
                scanner = scanner,
                bgColor = bgColor,
                block = { canvas ->
                    val y = (canvas.height + textBounds.height()) / 2f
                    canvas.drawText(text, canvas.width / 2f, y, textPaint)
                }
            ),
            scanner.height
        )
    }

    /**
     * Create a badge bitmap with bitmap inside.
     */
    private fun bitmapBadge(bitmap: Bitmap, scanner: IconSize): Bitmap {
        // The frame starts from the scanner size and the image is stretched into a rect inset by
        // padding only when an outline is drawn; the result then gets the alpha from
        // scanner.alpha().
        return ImageUtils.bitmapWithAlpha(
            frame(
                width = scanner.width,
                height = scanner.height,
                scanner = scanner,
                bgColor = badgeColor,
                block = { canvas ->
                    val pad = if (showOutline) padding.toFloat() else 0f
                    val rect = RectF(
                        pad,
                        pad,
                        canvas.width - pad,
                        canvas.height - pad
                    )
                    canvas.drawBitmap(
                        bitmap,
                        null,
                        rect,
                        PaintUtils.bitmapPaint()
                    )
                }
            ),
            scanner.alpha()
        )
    }

    /**
     * Create frame with background and rect border.
     */
    private fun frame(width: Int, height: Int, scanner: IconSize,
            @ColorInt bgColor: Int, block: (Canvas) -> Unit): Bitmap {
        // A single fill paint is reused for the outline and the background; only its colour
        // changes between them.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        // shl 1 doubles the whole when result. With padding 4, RECT gives (8 + 1) * 2 = 18 and
        // CIRCLE gives 4 * 2 = 8 extra pixels per dimension.
        val space = when (shape) {
            BadgeShape.RECT -> (padding shl 1) + 1
            BadgeShape.CIRCLE -> padding
        } shl 1

        // Width is never less than height or the scanner width. For example, 30×9 text bounds,
        // padding 4, RECT and a 24×24 scanner give height max(27, 24) = 27 and width max(48, 27,
        // 24) = 48.
        val frameHeight = Math.max(height + space, scanner.height)
        val frameWidth = Math.max(
            width + space, Math.max(
                frameHeight,
                scanner.width
            )
        )

        // ARGB_8888 keeps the area outside the drawn shape transparent.
        val bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // The background is inset only when an outline was drawn, so the outline shows as a ring
        // padding pixels wide.
        var offset = 0f

        if (showOutline) {
            paint.color = outlineColor
            canvas.drawPath(
                shapePath(
                    canvas = canvas,
                    radius = ScreenSize.dpToPx(4f),
                    offset = 0f
                ), paint
            )
            offset = padding.toFloat()
        }

        // This flag controls the background fill in bgColor; without it, the background shape is
        // not drawn.
        if (showBorder) {
            paint.color = bgColor
            canvas.drawPath(
                shapePath(
                    canvas = canvas,
                    radius = ScreenSize.dpToPx(3f),
                    offset = offset
                ), paint
            )
        }

        // Runs last so the content is drawn over both shapes.
        block.invoke(canvas)

        return bitmap
    }

    /**
     * RECT insets a rounded rect by offset on every side. CIRCLE takes its radius from the canvas
     * width alone, minus offset, centred on the canvas.
     */
    private fun shapePath(canvas: Canvas, radius: Float, offset: Float): Path {
        return Path().apply {
            when (shape) {
                BadgeShape.RECT -> {
                    addRoundRect(
                        RectF(
                            offset,
                            offset,
                            canvas.width.toFloat() - offset,
                            canvas.height.toFloat() - offset
                        ),
                        radius,
                        radius,
                        Path.Direction.CW
                    )
                }
                BadgeShape.CIRCLE -> {
                    addCircle(
                        canvas.width / 2f,
                        canvas.height / 2f,
                        canvas.width / 2f - offset,
                        Path.Direction.CW
                    )
                }
            }
        }
    }

    /**
     * Add current bitmap to given overlay.
     *
     * @param view view to which overlay add badge
     * @param scanner scanner with output resolution
     */
    fun addToOverlay(view: View, scanner: IconSize =
            IconSize.DEFAULT, inset: Int = 0) {
        // doOnLayout waits until the view is laid out, so the drawing rect has its real size
        // before the badge is built.
        view.doOnLayout {
            val badgeBitmap = buildBadge(scanner)
            val badge = badgeBitmap.asDrawable()

            // getDrawingRect includes scroll offsets; the inset shrinks each side, and the badge
            // is stretched to fill the remaining rect.
            val rect = Rect()
            view.getDrawingRect(rect)
            rect.left += inset
            rect.top += inset
            rect.right -= inset
            rect.bottom -= inset
            badge.setBounds(rect)

            // Each call adds another drawable to the overlay; earlier badges are not removed.
            view.overlay.add(badge)
        }
    }

    /**
     * Apply badge on given [Bitmap].
     *
     * @param bitmap bitmap on which badge is applied
     * @return new bitmap with given badge
     */
    @JvmOverloads
    fun applyTo(bitmap: Bitmap, scanner: IconSize = scannerFor(bitmap)): Bitmap {
        val badgeBitmap = buildBadge(scanner)

        // draw badge into the bottom-right corner of a mutable copy
        val resBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(resBitmap)

        // The badge's top-left corner aligns its bottom-right with the bitmap's; a 96×96 bitmap
        // with a 30×24 badge gives (66, 72). A badge larger than the bitmap gets negative
        // coordinates and is clipped.
        val topLeftX = bitmap.width - badgeBitmap.width
        val topLeftY = bitmap.height - badgeBitmap.height
        canvas.drawBitmap(
            badgeBitmap,
            topLeftX.toFloat(), topLeftY.toFloat(),
            PaintUtils.bitmapPaint()
        )

        return resBitmap
    }

    enum class BadgeShape {
        RECT,
        CIRCLE,
    }

    companion object {

        /**
         * Find proper [IconSize] for given bitmap.
         */
        fun scannerFor(bitmap: Bitmap): IconSize {
            // Only the width is compared; any bitmap wider than the SMALL_LIMIT width gets
            // DEFAULT.
            return when {
                bitmap.width > IconSize.SMALL_LIMIT.width -> IconSize.DEFAULT
                else -> IconSize.SMALL
            }
        }
    }
}
