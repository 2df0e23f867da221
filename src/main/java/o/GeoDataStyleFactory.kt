/*
 * Builds GeoDataStyle objects from icon names, bitmaps, attribute records and KML styles, and
 * reads their icon images back. Icon names go through createStyle, which loads the bitmap, reads a
 * scale from the name, tints and decorates track icons, and hands the result to applyBitmap.
 * applyBitmap stores a possibly shrunk copy through setBitmap and scaleBitmap, then sets the
 * current scale relative to the configured icon size. fromAttributes copies icon, balloon, line
 * and polygon parts field by field, and polygon settings are merged into the line style. The
 * trailing members forward to these builders, and the top-level extensions map the accessor names
 * used here onto properties.
 */
package o

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import java.util.regex.Pattern

internal object GeoDataStyleFactory {
    val scale: Float = `access$300`.read(4f)
    val defaultColor: Int = ColorTools.parseColor("#ffffffff", 0)
    /**
     * Derived from scale when the object initialises; if scale reads as 4, this is 4 * 4 * 2 * 10
     * = 320.
     */
    val baseSize = scale * scale * 2 * 10

    fun createStyle(name: String?, circle: Boolean = true): GeoDataStyle? {

        if (name.isNullOrEmpty()) {
            return null
        }

        // With circle false and an external name, a missing bitmap is allowed: the style still
        // gets its icon name and scale, but applyBitmap leaves it without an image.
        val mustHaveBitmap = circle || !IconPaths.isExternal(name)
        val bitmap1 = IconLoader.loadBitmap(name)
        if (mustHaveBitmap && bitmap1 == null) {
            return null
        }

        var scale = 1f
        // For "pin_s1.5.png", \w+ backtracks to "pin", group 1 captures "1.5", and the trailing
        // ".png" satisfies the rest, giving a scale of 1.5.
        val matcher = Pattern.compile("\\w+_s(\\d.\\d+)\\w*.\\w+").matcher(name)

        // the icon scale may be part of the file name ("..._s1.5...")
        if (matcher.find()) {
            scale = NumberParser.parseFloat(matcher.group(1))
            // Written as a negated range test, so a NaN result also falls back to 1;
            // "pin_s0.2.png" gives 0.2, which is below 0.5 and is reset.
            if (!(scale >= 0.5 && scale < 10)) {
                scale = 1f
            }
        }

        var bitmap = bitmap1
        // Tinting and decoration apply only to the fixed set of track icon names, and only when a
        // bitmap was loaded.
        if (bitmap != null && isTrackIconName(name)) {
            bitmap = StringUtils.tint(bitmap, IconTheme.getTintColor(), IconTheme.getAccentColor())
            bitmap = IconDecorator.decorate(bitmap, IconLoader.getIconConfig(), IconTheme.getBackgroundColor())
        }

        val style = GeoDataStyle()
        style.setIcon(name, scale)
        IconLoader.register(style, name)
        // makeSize is true here, so the current scale is set relative to the configured icon size;
        // a null bitmap makes this a no-op.
        applyBitmap(style, bitmap, true)

        return style
    }

    fun styleFromBitmap(bitmap: Bitmap?, scale: Boolean): GeoDataStyle? {
        if (bitmap == null) {
            return null
        }

        val style = GeoDataStyle()
        applyBitmap(style, bitmap, scale)
        return style
    }


    /**
     * Returns the stored image if there is one. Otherwise it loads from the style's icon URL and
     * stores the result through applyBitmap, so a later call finds it directly. It returns null
     * when loading fails or there is no URL.
     */
    fun getBitmap(style: GeoDataStyle?): Bitmap? {

        if (style?.getIconStyle() == null) {
            return null
        }

        if (style.getIconStyle()!!.getImage() != null) {
            return style.getIconStyle()!!.getImage() as Bitmap
        }

        // Try to load by iconURL
        val iconUrl = style.getIconUrl()
        if (!iconUrl.isNullOrEmpty()) {
            val bitmap = IconLoader.loadBitmap(iconUrl)
            if (bitmap != null) {
                applyBitmap(style, bitmap, true)
            }
        }

        return style.getIconStyle()!!.getImage() as Bitmap?
    }

    fun applyBitmap(style: GeoDataStyle?, bitmap: Bitmap?, makeSize: Boolean) {
        if (style == null || bitmap == null) {
            return
        }

        // Must run before the sizing below, because it creates the IconStyle that the following !!
        // accesses rely on and records the width and height after any shrinking.
        setBitmap(style, bitmap)

        if (makeSize) {
            val scale = IconLoader.getIconConfig().getSize().toFloat()
            // For a configured size of 32, a stored 64×32 image and an icon scale of 1: koefW is
            // 0.5, koefH is 1, and the current scale becomes their mean, 0.75.
            val koefW = (scale / style.getIconStyle()!!.getImageWidth()) * style.getIconStyle()!!.getScale()
            val koefH = (scale / style.getIconStyle()!!.getImageHeight()) * style.getIconStyle()!!.getScale()
            style.getIconStyle()!!.setScaleCurrent((koefW + koefH) / 2)
        }
    }

    /**
     * Creates an IconStyle when the style has none. The width and height it records come from the
     * stored, possibly resized image, not from the input bitmap.
     */
    private fun setBitmap(style: GeoDataStyle, bitmap: Bitmap) {
        if (style.getIconStyle() == null) {
            style.setIconStyle(IconStyle())
        }

        style.getIconStyle()!!.setImage(scaleBitmap(bitmap))
        val bmp = style.getIconStyle()!!.getImage()!! as Bitmap

        style.getIconStyle()!!.setImageWidth(bmp.width)
        style.getIconStyle()!!.setImageHeight(bmp.height)
    }

    private fun scaleBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }

        var bmp: Bitmap? = bitmap

        // A bitmap is shrunk only when a side exceeds 1.5 × iconSize. With iconSize 32, a width of
        // 60 is resized to width 32, while a width of 40 is kept. Width is checked first.
        if (bitmap.width > ImageTools.iconSize * 1.5f) {
            bmp = ImageTools.resizeToWidth(bitmap, ImageTools.iconSize)
        } else if (bitmap.height > ImageTools.iconSize * 1.5f) {
            // For a tall bitmap, the target width is passed as iconSize / height * width, so the
            // resize keeps the aspect ratio.
            bmp = ImageTools.resizeToWidth(
                bitmap,
                ImageTools.iconSize / bitmap.height * bitmap.width
            )
        }

        return bmp
    }


    private fun isTrackIconName(name: String): Boolean {
        // Matches any name with the "ic_type_" prefix, plus six exact names.
        return name.startsWith("ic_type_")
                || name.equals("ic_track_record")
                || name.equals("ic_track_record_l1")
                || name.equals("ic_track_record_l2")
                || name.equals("ic_text_record")
                || name.equals("ic_track_info")
                || name.equals("ic_statistic")
    }

    fun fromAttributes(attributes: StyleAttributes?): GeoDataStyle? {

        if (attributes == null) {
            return null
        }

        // The attribute id goes into the constructor; each part below is set only when its
        // attribute group is present.
        val style = GeoDataStyle(attributes.getId())


        // Icon
        if (attributes.icon != null) {

            style.setIconStyle(IconStyle())
            style.getIconStyle()!!.setColor(attributes.icon.getColor())
            style.getIconStyle()!!.setScale(attributes.icon.scale)
            style.getIconStyle()!!.setHeading(attributes.icon.heading)
            style.getIconStyle()!!.setHref(attributes.icon.href)
            // The hot spot is set only when one is given, so otherwise the new IconStyle keeps its
            // own value.
            if (attributes.icon.hotSpot != null)
                style.getIconStyle()!!.setHotSpot(attributes.icon.hotSpot)
        }

        // Balloon
        if (attributes.balloon != null) {
            style.setBalloonStyle(Slot())

            style.getBalloonStyle()!!.setBackgroundColor(attributes.balloon.getColor())
            style.getBalloonStyle()!!.setText(attributes.balloon.text)
        }

        // Line
        if (attributes.line != null) {

            val lineStyle = LineStyle()
            lineStyle.setColor(attributes.line.getColor())
            // A positive metre width takes precedence and switches the units to METRES; otherwise
            // the plain width is used and the units are left unchanged.
            if (attributes.line.widthMetres > 0) {
                lineStyle.setWidth(attributes.line.widthMetres)
                lineStyle.setUnits(LineStyle.Units.METRES)
            } else {
                lineStyle.setWidth(attributes.line.width)
            }

            style.setLineStyle(lineStyle)
        }

        // Polygon
        if (attributes.poly != null) {
            // Polygon settings reuse the line style when there is one. Without a line attribute, a
            // fresh LineStyle is created that carries only the fill settings.
            val polygonStyle = style.getLineStyle() ?: LineStyle().also {
                style.setLineStyle(it)
            }

            polygonStyle.setFillColor(attributes.poly.getColor())
            polygonStyle.setDrawFill(attributes.poly.fill)
            // The outline flag is applied only when the line colour has a non-zero alpha;
            // otherwise whatever draw-line setting the LineStyle already has is left as is.
            if (ColorTools.alpha(polygonStyle.getColor()) != 0) {
                polygonStyle.setDrawLine(attributes.poly.outline)
            }
        }

        return style
    }

    /**
     * Uses circle = true, so a name whose bitmap cannot be loaded yields null.
     */
    fun fromName(name: String): GeoDataStyle? {
        return createStyle(name)
    }

    /** The style of a KML file's [style] (as [fromAttributes]), null for none. */
    fun convert(style: KmlStyle?): GeoDataStyle? = style?.let {
        // The balloon slot is always null and the metre width is always 0, so converted KML styles
        // never get a balloon and their lines always use the plain width.
        fromAttributes(StyleAttributes(it.id,
            it.iconStyle?.let { i -> StyleAttributes.Icon(i.getColor(), i.scale, i.heading, i.iconUrl, i.hotSpot) },
            null,
            it.lineStyle?.let { l -> StyleAttributes.Line(l.color, l.width, 0f) },
            it.polyStyle?.let { p -> StyleAttributes.Poly(p.color, p.fill, p.outline) }))
    }

    /** The style of [bitmap] (as [styleFromBitmap]), in the form MapStyles calls. */
    fun createStyle(bitmap: Bitmap?, scale: Boolean): GeoDataStyle? = styleFromBitmap(bitmap, scale)

    /** This factory, under the name the point screen uses. */
    @JvmField
    val factory: GeoDataStyleFactory = this

    /** Marker style of the icon [name], null without an icon. */
    fun createMarker(name: String?): GeoDataStyle? = createStyle(name)

    /** Marker image of [style] (its icon, as [getBitmap]), null for a style without one. */
    fun createMarker(style: GeoDataStyle?): Bitmap? = getBitmap(style)

    /** Color of an item that has none of its own: [defaultColor]. */
    fun getEmptyId(): Int = defaultColor

    /** Marker style of the icon [name] (as [createStyle]), as StyleResolver.kt calls it. */
    fun create(name: String?): GeoDataStyle? = createStyle(name)

    /** Marker style of the image [icon] (as [styleFromBitmap]), null without one. */
    fun create(icon: Drawable?): GeoDataStyle? = styleFromBitmap(icon?.toBitmap(), true)

    /** This factory, as Java callers reach it. */
    @JvmField
    val instance: GeoDataStyleFactory = this

    /** This factory, under the name the Wikipedia search uses. */
    @JvmField
    val iconFactory: GeoDataStyleFactory = this
}

// The style parts under the names this file uses (GeoDataStyle, IconStyle and LineStyle have them as properties).
private fun GeoDataStyle.getIconStyle(): IconStyle? = iconStyle
private fun GeoDataStyle.setIconStyle(style: IconStyle?) {
    iconStyle = style
}
private fun GeoDataStyle.getIconUrl(): String? = iconUrl
fun GeoDataStyle.getLineStyle(): LineStyle? = lineStyle
fun GeoDataStyle.setLineStyle(style: LineStyle?) {
    lineStyle = style
}
private fun GeoDataStyle.getBalloonStyle(): Slot? = slot
private fun GeoDataStyle.setBalloonStyle(balloon: Slot?) {
    slot = balloon
}
/**
 * The single scaleX value stands for the icon scale that applyBitmap multiplies into both ratios.
 */
private fun IconStyle.getScale(): Float = scaleX
private fun IconStyle.setScale(scale: Float) {
    scaleX = scale
}
private fun IconStyle.setHeading(value: Float) {
    heading = value
}
private fun IconStyle.setHref(href: String?) {
    url = href
}
private fun IconStyle.setHotSpot(hotSpot: IconSource) {
    source = hotSpot
}
fun LineStyle.setUnits(value: LineStyle.Units) {
    units = value
}
fun LineStyle.setFillColor(color: Int) {
    fillColor = color
}
/**
 * Forwards the polygon fill flag to the LineStyle's own setFill.
 */
private fun LineStyle.setDrawFill(fill: Boolean) = setFill(fill)
// KML PolyStyle outline: whether the polygon's line is drawn (GUESS: the base line).
private fun LineStyle.setDrawLine(draw: Boolean) {
    isPrimaryEnabled = draw
}
private fun LineStyle.getColor(): Int = color
