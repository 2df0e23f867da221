package o

import android.os.Looper
import app.AppInitializer
import com.dradenia.locus.gis.core.MainActivityGis
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A geocache's offline image as the web page view looks for it (o.WebViewFragment through
 * OfflineImages): its file in the geocache's folder of the app's root folder replaces the image's
 * address in the listing, also in an image tag without a closing slash.
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheOfflineImagesTest {

    @Test
    fun cachedImageReplacesItsAddressInTheListing() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        waitFor { AppInitializer.current!!.isSecondaryFinishedOk }

        val dir = OfflineImages.cacheRootDir("GC12AB")!!
        assertEquals(File(AppStorage.rootDir(), "B/A/GC12AB"), dir)
        assertNull(OfflineImages.cacheRootDir("12"))

        val url = "https://img.example.com/cache/large/abc.jpg?rnd=123"
        val file = OfflineImages.cacheImageFile(dir, url)!!
        assertEquals(File(dir, "abc.jpg"), file)
        file.writeBytes(byteArrayOf(1, 2, 3))

        val html = "<p><img src=\"$url\" /></p>"
        assertTrue(OfflineImages.offlinizeImages("GC12AB", html).contains("src=\"file:///" + file.absolutePath + "?rnd=123\""))
    }

    @Test
    fun imageTagWithoutClosingSlashIsFoundToo() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        waitFor { AppInitializer.current!!.isSecondaryFinishedOk }
        val url = "https://img.example.com/cache/large/oak.jpg"
        val file = OfflineImages.cacheImageFile(OfflineImages.cacheRootDir("GC12AB")!!, url)!!
        file.writeBytes(byteArrayOf(1, 2, 3))
        assertTrue(OfflineImages.offlinizeImages("GC12AB", "<p><img src=\"$url\"></p>").contains("src=\"file:///" + file.absolutePath + "\""))
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
