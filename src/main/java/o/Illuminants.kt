/*
 * Holds standard white points as x, y chromaticity pairs plus a reference white stored as three
 * floats whose middle value is 1.0. Only C, D50, D60, D65 and rgbWhite can be reached from outside
 * the object.
 */
package o

import androidx.compose.ui.graphics.colorspace.WhitePoint

object Illuminants {

    // white points given by their x, y chromaticity coordinates
    private val A = WhitePoint(0.44757f, 0.40745f)
    private val B = WhitePoint(0.34842f, 0.35161f)
    val C = WhitePoint(0.31006f, 0.31616f)
    val D50 = WhitePoint(0.34567f, 0.35850f)
    private val D55 = WhitePoint(0.33242f, 0.34743f)
    val D60 = WhitePoint(0.32168f, 0.33767f)
    val D65 = WhitePoint(0.31271f, 0.32902f)
    private val D75 = WhitePoint(0.29902f, 0.31485f)
    private val E = WhitePoint(0.33333f, 0.33333f)

    // reference white
    val rgbWhite = floatArrayOf(0.964212f, 1.0f, 0.825188f)
}
