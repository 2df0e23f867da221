package o

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of sizing icons and images (ImageUtils with BitmapTools): an icon's longer side is
 * fitted to the size asked and the other follows its proportions; an icon without a size of its
 * own is made square; a drawable drawn to a bitmap takes the width asked, and one that can't be
 * drawn gives the placeholder picture; a bitmap given as a copy is not the caller's bitmap.
 */
@RunWith(RobolectricTestRunner::class)
class IconSizeRulesTest {

    private fun shape(w: Int, h: Int) = GradientDrawable().apply {
        setColor(Color.RED)
        setSize(w, h)
    }

    @Test
    fun longerSideIsFittedAndTheOtherFollows() {
        val wide = ImageUtils.setDrawableSize(shape(100, 50), 32)
        assertEquals(32, wide.bounds.width())
        assertEquals(16, wide.bounds.height())
        val tall = ImageUtils.setDrawableSize(shape(50, 100), 32)
        assertEquals(16, tall.bounds.width())
        assertEquals(32, tall.bounds.height())
        // 30 x 20 to 45: 45 x 30
        val up = ImageUtils.setDrawableSize(shape(30, 20), 45)
        assertEquals(45, up.bounds.width())
        assertEquals(30, up.bounds.height())
        // no size of its own: square
        val plain = ImageUtils.setDrawableSize(ColorDrawable(Color.BLUE), 24)
        assertEquals(24, plain.bounds.width())
        assertEquals(24, plain.bounds.height())
        assertNotNull(ImageUtils.setDrawableSize(null, 24))
    }

    @Test
    fun drawnBitmapTakesTheWidthAskedAndAFailureGivesThePlaceholder() {
        val b = ImageUtils.drawableToBitmap(shape(100, 50), 48)
        assertEquals(48, b.width)
        assertEquals(24, b.height)
        // nothing to draw (no size): the placeholder picture
        assertSame(ImageUtils.EMPTY_BITMAP, ImageUtils.drawableToBitmap(ColorDrawable(Color.BLUE), 48))
        val scaled = ImageUtils.scaleBitmap(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888), 60)
        assertEquals(60, scaled.width)
        assertEquals(45, scaled.height)
    }

    @Test
    fun bitmapGivenAsACopyIsNotTheCallersBitmap() {
        val src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        src.eraseColor(Color.GREEN)
        val copy = ImageUtils.toDrawable(src, 20, true) as BitmapDrawable
        assertNotSame(src, copy.bitmap)
        assertEquals(40, copy.bitmap.width)
        assertEquals(Color.GREEN, copy.bitmap.getPixel(5, 5))
        assertEquals(20, copy.bounds.width())
        assertEquals(10, copy.bounds.height())
        val same = ImageUtils.toDrawable(src, 20, false) as BitmapDrawable
        assertSame(src, same.bitmap)
    }
}
