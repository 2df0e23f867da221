package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.security.InvalidParameterException
import java.util.Arrays
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4

/**
 * Class for helping with icon management.
 */
object IconUtils {

    // default bitmap decode options
    val argbOptions = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.ARGB_8888
        // Decodes at full resolution. inMutable lets callers draw on the result with a Canvas.
        inSampleSize = 1
        inMutable = true
    }

    // maximum size of icon for application
    private val maxIconSize = ScreenSize.dpToPx(1024f).toInt()

    // default icon size in case do not find any size for icon
    private val defaultIconSize = ScreenSize.dpToPx(48f)

    // padding size between icon and shadow
    const val SHADOW_PADDING = 8

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun imgTag(icon: Int) =
        "<img src=\"${GUtils.mediaUrl(icon)}\">"

    /**
     * Try to convert given object into Android Drawable. If fail, return null value and
     * print message into log.
     *
     * @param data data object to convert
     * @param iconSize if icon can be drawable resource, this parameter specify its size
     * @return [Drawable] object
     */
    fun toDrawable(data: Any?, iconSize: Int = 0): Drawable? {
        // try to convert to drawable
        val dr = when (data) {
            // drawable resource
            is Int -> IconBuilder.iconFor(data).build()
            is IconSource.Resource -> IconBuilder.iconFor(data.resId).build()
            // icon with own drawable
            is IconSource.Direct -> data.drawable
            // string URI object
            is String ->
                toDrawable(IconPaths.iconFromPath(data), iconSize)
            // Bitmap data
            is Bitmap -> BitmapUtils.toDrawable(data)
            // Drawable object
            is Drawable -> data
            // unsupported type
            else -> {
                val logger = LogCategory.default
                // The level check skips building the log message when debug output is off.
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "getAsDrawable($data, $iconSize), unknown format"
                    )
                }
                null
            }
        }
        // handle null value
        if (dr == null && iconSize != -1) {
            return IconBuilder.iconFor(iconSize).build()
        }
        return dr
    }

    /**
     * Create marker drawable with defined resources, size and corners.
     */
    fun createMarker(
        context: Context,
        resId: IntArray = IntArray(0),
        drSize: Float = 0f,
        drCornersSize: Float = 0f
    ): MarkerDrawable {
        return MarkerDrawable(context).also {
            // set count
            it.count = 1
            // setup resources
            if (resId.isNotEmpty()) {
                // Copies the array so later changes to the caller's array do not reach the marker.
                it.setIds(Arrays.copyOf(resId, resId.size))
            }
            // drawable size
            if (drSize > 0f) {
                // set size
                (drSize * 2f).toInt().also { sz ->
                    it.setBounds(0, 0, sz, sz)
                }
            }
            // corners size
            if (drCornersSize > 0f) {
                it.cornerRadius = drCornersSize
            }
        }
    }

    // create icon StateListDrawable
    fun toIconDrawable(bitmap: Bitmap, style: IconStyle = IconStyle.TINT): Drawable {
        // basic drawable
        val res = AppContext.appContext().resources
        val resDr = BitmapDrawable(res, bitmap)

        // transform to grey colored drawable
        val drGrey = when (style) {
            IconStyle.TINT -> {
                // Tints a copy, so the enabled-state drawable keeps the original bitmap.
                BitmapUtils.tint(
                    BitmapDrawable(
                        res,
                        bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    ), AppColors.tintColor()
                )
            }
            IconStyle.GRAYSCALE -> BitmapDrawable(res, BitmapUtils.grayscale(bitmap))
        }

        // create and return state drawable
        return stateListEnabled(resDr, drGrey)
    }

    /**
     * Create [StateListDrawable] for device enabled/disabled options.
     */
    private fun stateListEnabled(
        enabled: Drawable,
        disabled: Drawable
    ): Drawable {
        // create resulting drawable
        val stateDrawable = StateListDrawable()
        // setup icons
        stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled), enabled)
        // return result
        return stateDrawable
    }

    /**
     * Create [StateListDrawable] for device checked/unchecked options.
     */
    fun stateListChecked(
        unchecked: Drawable,
        checked: Drawable
    ): Drawable {
        // create resulting drawable
        val stateDrawable = StateListDrawable()
        // setup icons
        stateDrawable.addState(intArrayOf(-android.R.attr.state_checked), unchecked)
        stateDrawable.addState(intArrayOf(android.R.attr.state_checked), checked)
        // return result
        return stateDrawable
    }

    /**
     * Enum for different types of icon styles.
     */
    enum class IconStyle {
        TINT,
        GRAYSCALE
    }

    /**
     * Rotate input icon about defined angle.
     */
    fun rotate(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix().apply {
            postRotate(angle)
        }
        // The output grows to the bounding box of the rotated image, so 100x50 turned by 90°
        // becomes 50x100.
        return Bitmap.createBitmap(
            source,
            0,
            0,
            source.width,
            source.height,
            matrix,
            true
        )
    }

    /**
     * Rotate input icon about defined angle.
     */
    fun rotateAroundCenter(
        source: Bitmap,
        angle: Float
    ): Bitmap {
        // create new matrix
        val matrix = Matrix().apply {
            // Rotates about the centre but keeps the source size, so corners that turn outside the
            // frame are cut off.
            postRotate(
                angle,
                source.width / 2f,
                source.height / 2f
            )
        }
        // create result and modify
        return Bitmap.createBitmap(
            source.width,
            source.height,
            Bitmap.Config.ARGB_8888
        ).also {
            val canvas = Canvas(it)
            canvas.drawBitmap(
                source,
                matrix,
                DrawUtils.paint()
            )
        }
    }

    /**
     * Create layer drawable which is rotated.
     *
     * @param source data source for icon
     * @param angle the angle that the drawable is rotated angle
     */
    fun rotatedLayer(source: Drawable, angle: Float): Drawable {
        return Rotated(
            angle,
            source,
            arrayOf(source)
        )
    }

    /**
     * Method for simple transformation of [Drawable] bounds and insets.
     *
     * @param d Drawable for transformation
     * @param scale specification of insets and size
     * @return transformed [Drawable] object
     */
    fun insetAndBound(
        d: Drawable,
        scale: IconSpec
    ): Drawable {
        // apply insets (if defined)
        var dr: Drawable = d
        if (scale.inset != 0) {
            dr = InsetDrawable(dr, scale.inset)
        }
        // apply size
        val newSize = IconUtils.fitSize(
            d.intrinsicWidth.toFloat(),
            d.intrinsicHeight.toFloat(),
            scale.width.toFloat(),
            scale.height.toFloat(),
            1f
        )
        dr.setBounds(0, 0, newSize[0].toInt(), newSize[1].toInt())

        // force view refresh
        dr.invalidateSelf()
        return dr
    }

    /**
     * Calculate correct resize for defined width, height and other parameters.
     */
    fun fitSize(
        tW: Float,
        tH: Float,
        rW: Float,
        rH: Float,
        scale: Float
    ): FloatArray {
        // test if is possible to do resize of image
        var addSW = tW
        var addSH = tH
        // When either intrinsic side is -1 (unknown), the requested sizes are ignored and only the
        // global scale and the size cap below apply.
        if (tW != -1f && tH != -1f) {
            // scale by width
            if (rW > 0 && rH <= 0) {
                val sc = rW / tW
                addSW = rW
                addSH = tH * sc
            } else if (rW <= 0 && rH > 0) {
                // scale by height
                val sc = rH / tH
                addSW = tW * sc
                addSH = rH
            } else if (rW > 0 && rH > 0) {
                // both sizes are defined
                addSW = rW
                addSH = rH
            }
        }
        // control global resize
        val max = Math.max(addSW, addSH)
        // Caps the larger side at maxIconSize. For example, tW=100, tH=50, rW=200, rH=0 gives
        // 200x100, and with scale 3 the larger side would be 600; if that exceeds maxIconSize, s
        // becomes maxIconSize/200 instead of 3.
        val s = when {
            max * scale > IconUtils.maxIconSize -> IconUtils.maxIconSize / max
            else -> scale
        }
        // calculate scaled sizes
        addSW *= s
        addSH *= s
        // A zero or negative result, such as from an unknown size with no request, falls back to a
        // square of defaultIconSize times the same factor.
        if (addSW <= 0 || addSH <= 0) {
            addSW = IconUtils.defaultIconSize * s
            addSH = addSW
        }
        // create and return result
        return floatArrayOf(addSW, addSH)
    }

    /**
     * Private extended layer drawable which is rotated.
     */
    private class Rotated(
        private val mAngle: Float,
        private val sourceDrawable: Drawable,
        arrayOf: Array<Drawable>
    ) : LayerDrawable(arrayOf) {

        override fun draw(canvas: Canvas) {
            // save and restore keep the rotation from affecting anything drawn on the canvas
            // afterwards.
            canvas.save()
            canvas.rotate(
                mAngle,
                sourceDrawable.bounds.width() / 2.0f, sourceDrawable.bounds.height() / 2.0f
            )
            super.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Resize given bitmap to expected width. Height is calculated automatically.
     */
    fun resizeToWidth(source: Bitmap, width: Int): Bitmap {
        // Integer math multiplies before dividing to keep precision, so 300x200 resized to width
        // 150 gives height 100.
        return resizeTo(source, width, source.height * width / source.width)
    }

    /**
     * Resize given bitmap to expected width and height.
     */
    fun resizeTo(source: Bitmap, width: Int, height: Int): Bitmap {
        return BitmapUtils.resize(source, width, height)
    }

    /**
     * Resize given bitmap to width defined by specification.
     */
    fun resizeToSpec(source: Bitmap, scale: IconSpec): Bitmap {
        return resizeToWidth(source, scale.width)
    }

    /**
     * Scale image so that its smaller side matches defined size.
     */
    fun scaleToFit(source: Bitmap, scale: Int): Bitmap {
        return scaleKeepingAspect(source, scale, true)
    }

    /**
     * Scale image so that its larger side matches defined size.
     */
    fun scaleToFitInverse(bitmap: Bitmap, scale: Int): Bitmap {
        return scaleKeepingAspect(bitmap, scale, false)
    }

    /**
     * Resizes image and keeps aspect
     *
     * @param bitmap bitmap for resize
     * @param scale target size
     * @param mode keeping mode
     * * `true` -> min(width, height) == scale
     * * `false` -> max(width, height) == scale
     * @return resized [Bitmap] object
     */
    private fun scaleKeepingAspect(bitmap: Bitmap, scale: Int, mode: Boolean): Bitmap {
        var sc = scale
        val height: Int
        val width: Int
        // determine size scale type (min, max)
        if (bitmap.width < bitmap.height && mode || bitmap.width > bitmap.height && !mode) {
            val r = bitmap.height / bitmap.width.toDouble()
            height = (sc * r).toInt()
            width = sc
        } else {
            val r = bitmap.width / bitmap.height.toDouble()
            height = sc
            width = (sc * r).toInt()
        }
        // return resize icon

        return IconUtils.resizeTo(bitmap, width, height)
    }

    /**
     * Method for getting small preview of image stored in file.
     *
     * @param input image file
     * @param forceRotate apply rotation defined in image metadata
     * @return requested preview [Bitmap] object or null
     */
    fun loadPreview(input: File, forceRotate: Boolean): Bitmap? {
        return loadScaled(input, forceRotate, ScreenSize.dpToPx(64f).toInt(), -1)
    }

    /**
     * Method for getting small preview of image defined by URI.
     *
     * @param input image URI
     * @param forceRotate apply rotation defined in image metadata
     * @return requested preview [Bitmap] object or null
     */
    fun loadPreview(input: Uri, forceRotate: Boolean): Bitmap? {
        return loadScaledUri(input, forceRotate, ScreenSize.dpToPx(64f).toInt(), -1)
    }

    /**
     * Method for getting Bitmap icon from file with possible optimized (scaled) icon size.
     *
     * @param input input source for icon data
     * @param forceRotate apply rotation defined in image metadata
     * @param scale maximal size, image is halved while both sides are larger
     * @param scaleD minimal size, used when [scale] is not defined
     * @return optimized [Bitmap] object
     */
    fun loadScaled(
        input: File,
        forceRotate: Boolean,
        scale: Int,
        scaleD: Int
    ): Bitmap? {
        // get icon options
        val bounds = IconUtils.readBounds(input) ?: return null
        var width = bounds.outWidth
        var height = bounds.outHeight
        // get icon optimal scale
        var factor = 1
        // inSampleSize is a power of two. For example, 4000x3000 with scale=500 halves to
        // 2000x1500, 1000x750, then 500x375 and stops, so factor is 8 and the decode is about
        // 500x375.
        if (scale > 0) {
            // halve while both sides exceed the size
            while (width > scale && height > scale) {
                width /= 2
                height /= 2
                factor *= 2
            }
        } else if (scaleD > 0) {
            // halve while both halved sides stay above the minimal size
            while (true) {
                width /= 2
                height /= 2
                if (width <= scaleD || height <= scaleD) {
                    break
                }
                factor *= 2
            }
        } else {
            // Throws when both scale and scaleD are zero or negative. The preview loaders pass -1
            // for scaleD, so only the scale branch is used there.
            val s =
                "getPreview($input, $forceRotate, $scale, $scaleD), required size not defined."
            throw InvalidParameterException(s)
        }
        // crete and setup decode options
        val options = BitmapFactory.Options().apply {
            inSampleSize = factor
        }
        // decode icon and check forced rotation
        return BitmapFactory.decodeFile(input.path, options).let {
            when {
                it != null && forceRotate -> {
                    return IconUtils.applyExifRotation(it, input)
                }
                else -> it
            }
        }
    }

    /**
     * Method for getting Bitmap icon from URI with possible optimized (scaled) icon size.
     *
     * @param input    input source for icon data
     * @param forceRotate apply rotation defined in image metadata
     * @param scale    maximal size, image is halved while both sides are larger
     * @param scaleD   minimal size, used when [scale] is not defined
     * @return optimized [Bitmap] object
     */
    fun loadScaledUri(
        input: Uri,
        forceRotate: Boolean,
        scale: Int,
        scaleD: Int
    ): Bitmap? {
        // get icon options
        val bounds = IconUtils.readBoundsUri(input) ?: return null
        var width = bounds.outWidth
        var height = bounds.outHeight
        // get icon optimal scale
        var factor = 1
        if (scale > 0) {
            // halve while both sides exceed the size
            while (width > scale && height > scale) {
                width /= 2
                height /= 2
                factor *= 2
            }
        } else if (scaleD > 0) {
            // halve while both halved sides stay above the minimal size
            while (true) {
                width /= 2
                height /= 2
                if (width <= scaleD || height <= scaleD) {
                    break
                }
                factor *= 2
            }
        } else {
            val s = "getImageResized($input, $forceRotate, $scale, $scaleD), required size not defined."
            throw InvalidParameterException(s)
        }
        // crete and setup decode options
        val options = BitmapFactory.Options().apply {
            inSampleSize = factor
        }
        // prepare access to icon stream
        AppContext.context().contentResolver.openInputStream(input)?.use { stream ->
            return BitmapFactory.decodeStream(stream, null, options).let {
                when {
                    it != null && forceRotate -> {
                        IconUtils.applyExifRotation(it, input)
                    }
                    else -> it            }
            }
        }
        // Reached only when the resolver gives no stream for the decode. A missing stream during
        // the bounds read already returns null above.
        throw InvalidParameterException("getImageResized($input, $forceRotate, $scale, $scaleD), unable to open stream to file.")
    }

    /**
     * Creates new bitmap, same as input bitmap, just with defined border with color.
     *
     * @param src source bitmap
     * @param pxBorderThickness padding from bitmap border
     * @param pxBorderBaseColor base color of border, color will transform to transparent
     * color next from border's **borderBaseColor** to padding **borderThickness**
     * @return new bitmap with border
     */
    fun composeWithPadding(
        src: Bitmap,
        pxBorderThickness: Int,
        pxBorderBaseColor: Int
    ): Bitmap {
        // prepare resulting bitmap
        val newWidth = src.width + (pxBorderThickness shl 1)
        val newHeight = src.height + (pxBorderThickness shl 1)

        val target = Bitmap.createBitmap(
            newWidth,
            newHeight,
            Bitmap.Config.ARGB_8888
        )

        // create canvas and draw image on it
        val tCanvas = Canvas(target)
        tCanvas.drawColor(Color.TRANSPARENT)
        tCanvas.drawBitmap(src, pxBorderThickness.toFloat(), pxBorderThickness.toFloat(), DrawUtils.paint())

        // process icon to create border
        var iCurrentColor = pxBorderBaseColor
        // Runs pxBorderThickness-1 passes, and each pass grows the outline by one pixel. Pixels
        // just written carry targetColor, so later scans in the same pass skip them. After each
        // pass the alpha drops by 5, so the glow fades outward.
        for (i in 0 until pxBorderThickness - 1) {
            // The scan stays one pixel inside the edges because fillOutline reads the four
            // neighbours at x±1 and y±1.
            for (y in 1..newHeight - 2) {
                for (x in 1..newWidth - 2) {
                    fillOutline(
                        tCanvas,
                        target,
                        x,
                        y,
                        iCurrentColor,
                        null
                    )
                }
            }
            iCurrentColor = Color.argb(
                Color.alpha(iCurrentColor) - 5,
                Color.red(iCurrentColor),
                Color.green(iCurrentColor),
                Color.blue(iCurrentColor)
            )
        }

        // draw outline border

        borderPaint.apply {
            color = AppColors.borderColor()
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        // This pass draws through the canvas with borderPaint instead of writing pixels directly,
        // and uses the fixed border color for a one-pixel outer line.
        for (y in 1 until newHeight - 1) {
            for (x in 1 until newWidth - 1) {
                fillOutline(
                    tCanvas,
                    target,
                    x,
                    y,
                    AppColors.borderColor(),
                    borderPaint
                )
            }
        }

        // draw original bitmap in the center
        tCanvas.drawBitmap(
            src,
            pxBorderThickness.toFloat(),
            pxBorderThickness.toFloat(),
            DrawUtils.paint()
        )
        // return result
        return target
    }

    private fun fillOutline(
        canvas: Canvas,
        image: Bitmap,
        x: Int,
        y: Int,
        targetColor: Int,
        paint: Paint?
    ) {
        // Only pixels that are non-transparent and not yet targetColor spread outward.
        // Color.TRANSPARENT is 0, so only fully zero neighbours are filled.
        val color = image.getPixel(x, y)
        if (color != Color.TRANSPARENT && color != targetColor) {
            if (image.getPixel(x - 1, y) == Color.TRANSPARENT) {
                drawPixel(canvas, image, x - 1, y, targetColor, paint)
            }
            if (image.getPixel(x + 1, y) == Color.TRANSPARENT) {
                drawPixel(canvas, image, x + 1, y, targetColor, paint)
            }
            if (image.getPixel(x, y - 1) == Color.TRANSPARENT) {
                drawPixel(canvas, image, x, y - 1, targetColor, paint)
            }
            if (image.getPixel(x, y + 1) == Color.TRANSPARENT) {
                drawPixel(canvas, image, x, y + 1, targetColor, paint)
            }
        }
    }

    fun createMarkerWithIds(context: Context, resId: IntArray) = createMarker(context, resId, 0f, 0f)

    fun createMarkerFor(context: Context) = createMarker(context, IntArray(0), 0f, 0f)

    fun createBadge(drawableId: Int, scale: IconSpec) = imIcon(drawableId, scale)

    fun imIcon(
        resId: Int,
        scale: IconSpec,
        ringSize: Int = 0,
        ringColor: Int = AppColors.defaultBackground()
    ): Bitmap {
        val mainIcon = IconBuilder.iconFor(resId)
            .withRingSize(ringSize)
            .build(scale)
            .toBitmap()
        return IconUtils.composeIcon(mainIcon, scale, ringColor)
    }

    private fun drawPixel(
        canvas: Canvas,
        image: Bitmap,
        x: Int,
        y: Int,
        targetColor: Int,
        paint: Paint?
    ) {
        if (paint == null) {
            image.setPixel(x, y, targetColor)
        } else {
            // The 0.5 offset centres the point on the pixel so the one-pixel stroke covers exactly
            // that pixel.
            canvas.drawPoint(x + 0.5f, y + 0.5f, paint)
        }
    }

    fun toRawBytesFor(bitmap: Bitmap) = IconUtils.toRawBytes(bitmap, false)

    /**
     * Create rounded bitmap with transparent corners.
     *
     * @param bitmap        source bitmap
     * @param pxCornerSize size of corners to round
     */
    fun roundCorners(bitmap: Bitmap, pxCornerSize: Float): Bitmap {
        // create new bitmap
        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )

        // define canvas
        val canvas = Canvas(output)
        // define color which is used to draw canvas (mustn't have transparency, we will need it)
        val color = -0xbdbdbe

        // create and set paint object
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        // fill canvas with paint
        val frame = Rect(0, 0, bitmap.width, bitmap.height)

        val frameF = RectF(frame)
        // Clears the output so the corners outside the rounded shape stay fully transparent.
        canvas.drawARGB(0, 0, 0, 0)
        // Paints an opaque rounded shape first. SRC_IN then keeps source pixels only where this
        // shape has alpha, so the shape color must be opaque or the image would be faded.
        canvas.drawRoundRect(frameF, pxCornerSize, pxCornerSize, paint)

        // draw source bitmap only into rounded area
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, frame, frame, paint)

        return output
    }

    /**
     * Add badge image into the main image on the right down corner with some padding.
     *
     * @param src   source (main) bitmap
     * @param badge resource id of image used as badge in right down corner of main bitmap
     * @param shadow    **true** if add little shadow under badge image
     */
    fun drawBadge(src: Bitmap, badge: Int, shadow: Boolean = true) {
        // define bitmap
        val b = ResourceIcons.getBitmap(badge, 64)

        // create canvas
        val canvas = Canvas(src)

        // calculate diagonal
        val w = b.width + SHADOW_PADDING
        val h = b.height + SHADOW_PADDING

        if (shadow) {
            // draw shadow
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                color = DrawUtils.alpha(AppColors.shadowColor(), 150)
            }

            // The shadow is a circle centred on the bottom-right corner, so only a quarter shows.
            // For a 64x64 badge, w=h=72 and the radius is sqrt(72²+72²)+8 ≈ 109.8.
            canvas.drawCircle(
                canvas.width.toFloat(),
                canvas.height.toFloat(),
                (Math.sqrt((w * w + h * h).toDouble()) + SHADOW_PADDING).toFloat(),
                paint
            )
        }

        // draw bitmap
        canvas.drawBitmap(
            b, (canvas.width - w).toFloat(), (canvas.height - h).toFloat(),
            DrawUtils.paint()
        )
    }

    /**
     * Method for composing icon with bottom border.
     *
     * @param icon data source for icon
     * @param iconSize size specification of border
     * @param borderColor border color
     * @return bitmap with defined border color
     */
    fun composeIcon(
        icon: Bitmap,
        iconSize: IconSpec,
        borderColor: Int = AppColors.defaultBackground()
    ): Bitmap {
        // define border color
        val bc = if (borderColor == 0 || DrawUtils.isOpaque(borderColor)) {
            AppColors.borderColorForOpaque()
        } else {
            AppColors.borderColorForTranslucent()
        }
        // create border
        val imageBorder =
            IconBuilder.iconFor(com.dradenia.android.library.core.R.drawable.ic_icon_background)
                .build(iconSize).toBitmap()

        // we can recolorize border color
        val recolored =
            BitmapColors.replaceColor(
                imageBorder,
                AppColors.iconBackgroundColor(),
                borderColor
            )

        // apply border color
        val result = BitmapColors.replaceColor(
            recolored,
            DrawUtils.parseColor("#231F20"),
            bc
        )

        // create bitmap in size border
        val bitmap = Bitmap.createBitmap(
            result.width,
            result.height,
            Bitmap.Config.ARGB_8888
        )

        // draw source icon in border
        val bitmapCanvas = Canvas(bitmap)
        bitmapCanvas.drawBitmap(result, 0f, 0f, DrawUtils.paint())
        val src = Rect(
            0,
            0,
            icon.width,
            icon.height
        )
        // Insets the icon inside the frame by 1/6 of the width on the left and right, 1/12 of the
        // height at the top and 1/4 at the bottom. For a 120x120 frame and a 120x120 icon, dst is
        // (20, 10, 100, 90).
        val dst = RectF(
            (result.width / 6).toFloat(),
            (result.height / 12).toFloat(),
            (icon.width - (result.width / 6)).toFloat(),
            (icon.height - (result.height / 4)).toFloat()
        )
        bitmapCanvas.drawBitmap(
            icon,
            src,
            dst,
            DrawUtils.paint()
        )
        return bitmap
    }

    fun toJpegBytes(bitmap: Bitmap, quality: Int): ByteArray? {
        return compressBitmap(
            bitmap,
            Bitmap.CompressFormat.JPEG,
            quality
        )
    }

    fun toPngBytes(bitmap: Bitmap): ByteArray? {
        return compressBitmap(
            bitmap,
            Bitmap.CompressFormat.PNG,
            100
        )
    }

    fun toWebpBytes(bitmap: Bitmap, quality: Int): ByteArray? {
        return compressBitmap(
            bitmap,
            Bitmap.CompressFormat.WEBP,
            quality
        )
    }

    fun compressBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int = 100
    ): ByteArray? {
        // define out interface
        val out = ByteArrayOutputStream()
        return try {
            // compress bitmap to defined type
            if (bitmap.compress(format, quality, out)) {
                return out.toByteArray()
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "Problem with converting image to byte[]"
                    )
                }
            }
            null
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    e, LogFormatter.format(logger, null), "getBitmap($bitmap)"
                )
            }
            null
        } finally {
            CloseQuietly.close(out)
        }
    }

    fun decodeBytes(data: ByteArray?): Bitmap? {
        var result: Bitmap? = null
        // Null or empty input returns null without calling the decoder.
        if (data?.isNotEmpty() == true) {
            // create image from byte[]
            try {
                result = BitmapFactory.decodeByteArray(
                    data,
                    0,
                    data.size,
                    IconUtils.argbOptions
                )
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        e,
                        LogFormatter.format(logger, null),
                        "getBitmapFromBytes($data)"
                    )
                }
            }
        }
        return result
    }

    fun toRawBytes(bitmap: Bitmap, compress: Boolean = false): ByteArray {
        // The layout is width, height, config name, compressed flag, data length, then data.
        // fromRawBytes reads these fields in exactly this order.
        val output = ProtoOutput()
        // write bitmap parameters
        output.writeInt(bitmap.width)
        output.writeInt(bitmap.height)
        output.writeString(bitmap.config.name)
        // extract and store bitmap data
        val buffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
        bitmap.copyPixelsToBuffer(buffer)
        var bf: ByteArray = buffer.array()
        // store data (raw or compressed)
        if (compress) {
            output.writeBoolean(true)
            bf = Compression.compress(bf)
        } else {
            output.writeBoolean(false)
        }
        output.writeInt(bf.size)
        output.writeBytes(bf)
        // return results
        return output.toByteArray()
    }

    fun fromRawBytes(data: ByteArray): Bitmap? {
        // prevent other error
        if (data.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "getBitmapFromBytes($data), invalid data object"
                )
            }
            return null
        }
        // create bitmap from raw data
        try {
            val it = ProtoInput(data)
            // read bitmap parameters
            val w = it.readInt()
            val h = it.readInt()
            val uid = it.readString()
            // create bitmap
            val result = Bitmap.createBitmap(w, h, Bitmap.Config.valueOf(uid))

            // decompress bitmap if needed
            val isCompressed = it.readBoolean()
            // define initial size
            val size = it.readInt()
            var bb = it.readBytes(size)
            if (isCompressed) {
                bb = Compression.decompress(bb)
            }
            // fill bitmap data
            result.copyPixelsFromBuffer(ByteBuffer.wrap(bb))
            // return result
            return result
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logger, null),
                    "getBitmapFromBytesRaw($data)"
                )
            }
            return null
        }
    }

    fun isDataUri(data: String): Boolean {
        return data.startsWith("data:image/")
    }

    fun toBase64DataUri(bitmap: Bitmap): String? {
        // create string of image
        var result: String? = null
        try {
            // Base64.DEFAULT inserts line breaks into the encoded text.
            result = "data:image/png;base64," +
                    Base64.encodeToString(
                        IconUtils.toPngBytes(bitmap),
                        Base64.DEFAULT
                    )
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logger, null),
                    "getBitmapAsBase64($bitmap)"
                )
            }
        }
        // return result
        return result
    }

    fun fromBase64DataUri(data: String): Bitmap? {
        var result: Bitmap? = null
        try {
            // Without a comma, indexOf gives -1 and substring(0) keeps the whole string, so bare
            // Base64 without the data: prefix also decodes.
            val pos: Int = data.indexOf(",")
            val base64Str = data.substring(pos + 1)
            val bitmapData: ByteArray = Base64.decode(
                base64Str,
                Base64.DEFAULT
            )
            result = BitmapFactory.decodeByteArray(
                bitmapData,
                0,
                bitmapData.size
            )
        } catch (e: IllegalArgumentException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logger, null),
                    "getBitmapFromBase64($data)"
                )
            }
        }
        return result
    }

    /**
     * Method for reading image bounds.
     *
     * @param input input source for decode
     * @return decode options
     */
    fun readBounds(input: File): BitmapFactory.Options? {
        // get icon options
        val options = BitmapFactory.Options().apply {
            // Only fills the out* fields and returns no bitmap. A failed decode leaves outWidth
            // and outHeight at -1.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(
            input.path,
            options
        )
        // check if loading was OK
        if (options.outWidth == -1 || options.outHeight == -1) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "getImageBound($input), unable to load image bounds"
                )
            }
            return null
        }
        return options
    }

    /**
     * Method for reading image bounds.
     *
     * @param input input source for decode
     * @return decode options
     */
    @Throws(FileNotFoundException::class)
    fun readBoundsUri(input: Uri): BitmapFactory.Options? {
        // get icon options
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        AppContext.context().contentResolver.openInputStream(input)?.use {
            BitmapFactory.decodeStream(
                it,
                null,
                options
            )
            // check if loading was OK
            if (options.outWidth > 0 && options.outHeight > 0) {
                return options
            }
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(
                null,
                LogFormatter.format(logger, null),
                "getImageBound($input), unable to load image bounds"
            )
        }
        return null
    }

    private fun applyExifRotation(
        bitmap: Bitmap?,
        input: File
    ): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // check forced rotation
        val exif = ExifReader.fromFile(input)
        return when {
            exif != null && exif.rotation() != 0f -> {
                IconUtils.rotate(
                    bitmap,
                    exif.rotation()
                )
            }
            else -> bitmap
        }
    }

    @Throws(FileNotFoundException::class)
    private fun applyExifRotation(
        bitmap: Bitmap?,
        input: Uri
    ): Bitmap? {
        if (bitmap == null) {
            return null
        }
        AppContext.context().contentResolver.openInputStream(input)?.use { inputStream ->
            // check forced rotation
            val exif = ExifReader.fromStream(inputStream)
            return when {
                exif != null && exif.rotation() != 0f -> {
                    IconUtils.rotate(
                        bitmap,
                        exif.rotation()
                    )
                }
                else -> bitmap            }
        } ?: run {
            return bitmap
        }
    }

}
