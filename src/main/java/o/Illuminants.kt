package o

import androidx.compose.ui.graphics.colorspace.WhitePoint

object Illuminants {

    // white points given by their x, y chromaticity coordinates
    private val ref0 = WhitePoint(0.44757f, 0.40745f)
    private val ref1 = WhitePoint(0.34842f, 0.35161f)
    /**
     * Only x and y are stored; z is 1 − x − y, so x = y = 0.33333 gives z = 0.33334.
     */
    val ref2 = WhitePoint(0.31006f, 0.31616f)
    val ref3 = WhitePoint(0.34567f, 0.35850f)
    private val ref4 = WhitePoint(0.33242f, 0.34743f)
    val ref5 = WhitePoint(0.32168f, 0.33767f)
    val ref6 = WhitePoint(0.31271f, 0.32902f)
    private val ref7 = WhitePoint(0.29902f, 0.31485f)
    private val ref8 = WhitePoint(0.33333f, 0.33333f)

    // reference white
    val rgbWhite = floatArrayOf(0.964212f, 1.0f, 0.825188f)
}
