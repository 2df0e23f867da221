/*
 * Builds map marker styles. The green, red and blue circle icons are created on the first request
 * and then cached in this object, while the copied-line style, the red stroke and the preset
 * default are built or fetched again on every call.
 */
package o

import android.graphics.Color

object CircleMarkers {

    private var greenMarker: GeoDataStyle? = null
    private var redMarker: GeoDataStyle? = null

    /**
     * The scale only takes effect on the first call; later calls return the cached style as first
     * built, whatever scale they pass.
     */
    fun green(scale: Float): GeoDataStyle? {
        if (greenMarker == null) {
            greenMarker = GeoDataStyleFactory.create("Circle, Green")!!.apply {
                setIconAlign(2)
                iconStyle()!!.run {
                    this.setScale(scale)
                }
            }
        }
        return greenMarker
    }

    fun red(scale: Float): GeoDataStyle? {
        if (redMarker == null) {
            redMarker = GeoDataStyleFactory.create("Circle, Red")!!.apply {
                setIconAlign(2)
                iconStyle()!!.run {
                    this.setScale(scale)
                }
            }
        }
        return redMarker
    }

    private var blueMarker: GeoDataStyle? = null

    fun blue(scale: Float): GeoDataStyle? {
        if (blueMarker == null) {
            blueMarker = GeoDataStyleFactory.create("Circle, Blue.png")!!.apply {
                this.iconStyle()!!.run {
                    // Unlike green and red, blue multiplies the icon's current size by scale
                    // instead of setting a scale.
                    this.setSize(this.getSize() * scale)
                }

                setIconAlign(2)
            }
        }
        return blueMarker
    }

    fun createEmpty(): GeoDataStyle {
        val markerId = ""
        val result = GeoDataStyle(markerId)

        applyCopiedStyle(result)

        return result
    }

    /**
     * Copies the app's current line style onto result; any failure, such as a null copy hitting
     * the non-null assertion, is printed and leaves result without a line style.
     */
    fun applyCopiedStyle(result: GeoDataStyle) {
        try {
            val sourceStyle = AppHolder.app.styles().lineStyle()

            val copy = sourceStyle.copy!!

            result.setLineStyle(copy as LineStyle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun redStroke(): GeoDataStyle {
        return GeoDataStyle("").apply {
            // Red at alpha 200 of 255, width 3.
            setLine(Color.argb(200, 255, 0, 0), 3.0f)
        }
    }

    fun defaultStyle(): GeoDataStyle {
        return StylePresets.get().defaultStyle()
    }
}
