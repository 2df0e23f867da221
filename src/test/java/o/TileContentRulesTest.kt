package o

import android.graphics.Bitmap
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The image a map tile shows (TileContent.setImage, TileContent.imageForDisplay): while the tile
 * waits for its new image behind a status image, the image it had is still drawn; once the new
 * image is set, that earlier image is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class TileContentRulesTest {

    private fun bitmap(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

    @Test
    fun earlierImageShowsUntilTheNewOneIsSet() {
        val content = TileContent.create(1, bitmap(256), true)
        val earlier = bitmap(256)
        content.setImageBackup(earlier)

        content.setImage(bitmap(1), false)
        assertSame(earlier, content.imageForDisplay(false))

        val loaded = bitmap(256)
        content.setImage(loaded, true)
        assertSame(loaded, content.imageForDisplay(false))
        assertNull(content.imageBackup)
    }
}
