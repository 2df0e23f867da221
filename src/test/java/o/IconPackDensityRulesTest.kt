package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/**
 * The rules of picking an icon from a custom icon pack (IconCache.loadBitmapFromFile on
 * IconArchive, as the location icon settings read it): the folder of the screen's own density is
 * taken as it is; else the densest folder holding the icon wins and the icon is scaled from that
 * density to the screen's; a nodpi icon and one at the archive's root are not scaled, the root one
 * taken last; names match whatever their case; an icon the pack lacks, or a pack that is missing,
 * gives nothing. A cancelled request in the loading queue (IconCache.put) keeps the queue serving.
 */
@RunWith(RobolectricTestRunner::class)
class IconPackDensityRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun png(width: Int): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB), "png", out)
        return out.toByteArray()
    }

    private fun pack(vararg icons: Pair<String, Int>): File {
        val f = File(tmp.root, "icons.zip")
        ZipOutputStream(FileOutputStream(f)).use { zip ->
            icons.forEach { (name, width) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(png(width))
                zip.closeEntry()
            }
        }
        return f
    }

    private fun width(file: File, name: String): Int? = IconCache.loadBitmapFromFile(file, name)?.width

    @Test
    fun ownDensityIsTakenAsItIsElseTheDensestIsScaled() {
        // the screen of the tests is mdpi, 160 dpi
        assertEquals(160, ScreenMetrics.densityDpi())
        val f = pack(
                "mdpi/ic_a.png" to 30, "xxxhdpi/ic_a.png" to 200,
                "hdpi/ic_b.png" to 60, "XXHDPI/Ic_B.png" to 144)
        assertEquals(30, width(f, "ic_a.png"))
        // xxhdpi (480) before hdpi: 144 * 160 / 480 = 48 (hdpi would give 40)
        assertEquals(48, width(f, "IC_B.png"))
    }

    @Test
    fun unscaledFoldersAndTheRootComeLast() {
        val f = pack(
                "nodpi/ic_d.png" to 70,
                "ic_e.png" to 20,
                "ic_f.png" to 20, "ldpi/ic_f.png" to 30)
        assertEquals(70, width(f, "ic_d.png"))
        assertEquals(20, width(f, "ic_e.png"))
        // ldpi (120) before the root: 30 * 160 / 120 = 40
        assertEquals(40, width(f, "ic_f.png"))
    }

    @Test
    fun iconThePackLacksOrAMissingPackGivesNothing() {
        val f = pack("mdpi/big_ic_g.png" to 30, "mdpi/ic_h.png" to 30)
        assertNotNull(IconCache.loadBitmapFromFile(f, "ic_h.png"))
        // only a name ending the same
        assertNull(IconCache.loadBitmapFromFile(f, "ic_g.png"))
        assertNull(IconCache.loadBitmapFromFile(f, "ic_x.png"))
        assertNull(IconCache.loadBitmapFromFile(File(tmp.root, "none.zip"), "ic_h.png"))
    }

    @Test
    fun cancelledRequestLeavesTheQueueServingLaterOnes() {
        val worker = IconCache::class.java.getDeclaredField("worker").apply { isAccessible = true }
        val file = File(tmp.root, "a.png").apply { writeBytes(png(8)) }
        try {
            IconCache.put("cancelled", object : IconCache.CacheEntry(1, false) {
                override fun onLoaded(result: android.graphics.Bitmap?) {}
            }.apply { cancel() })
            // the worker takes the cancelled request and ends
            (worker.get(null) as Thread?)?.join(10_000L)
            val loaded = CountDownLatch(1)
            IconCache.put(file.path, object : IconCache.CacheEntry(1, false) {
                override fun onLoaded(result: android.graphics.Bitmap?) = loaded.countDown()
            })
            assertTrue(loaded.await(10, TimeUnit.SECONDS))
        } finally {
            IconCache.reset()
        }
    }
}
