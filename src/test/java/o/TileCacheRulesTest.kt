package o

import android.graphics.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.tiles.TileServerStandIn
import java.io.File
import java.io.FileOutputStream
import java.security.InvalidParameterException

/**
 * The stored online tiles (ImageDownloadQueue, as the online map's tile fetch stores them): a
 * stored tile that decodes is taken without asking the server, a stored file that is no image is
 * fetched again, the server's error answer stores nothing, a local "file:" source is never
 * fetched, a stored tile is found under its "file://" address too, and no tile is looked for
 * without a path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TileCacheRulesTest {

    private lateinit var server: TileServerStandIn
    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "tile-cache-rules")

    @Before
    fun setUp() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
        server = TileServerStandIn.start()
        dir.mkdirs()
    }

    @After
    fun tearDown() {
        server.close()
        dir.deleteRecursively()
    }

    private fun url(z: Int, x: Int, y: Int) = server.url() + "/osm/$z/$x/$y.png"

    private fun colorOf(file: File) = BitmapLoader.loader.decode(file)!!.getPixel(10, 10)

    @Test
    fun storedTileIsTakenWithoutAskingTheServer() {
        val file = File(dir, "12_2232_1388.png")
        FileOutputStream(file).use {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff123456.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        ImageDownloadQueue.queue(url(12, 2232, 1388), file.absolutePath, true)
        assertEquals(0, server.tilesServed())
        assertEquals(0xff123456.toInt(), colorOf(file))
        // found under its file address too
        assertTrue(ImageDownloadQueue.isFileAvailable("file://" + file.absolutePath))
    }

    @Test
    fun storedFileThatIsNoImageIsFetchedAgain() {
        val file = File(dir, "12_2233_1388.png")
        file.writeText("<html>quota exceeded</html>")
        assertFalse(ImageDownloadQueue.isFileAvailable(file.absolutePath))

        ImageDownloadQueue.queue(url(12, 2233, 1388), file.absolutePath, true)
        assertEquals(1, server.tilesServed())
        assertTrue(ImageDownloadQueue.isFileAvailable(file.absolutePath))
        assertEquals(TileServerStandIn.colorOf(12, 2233, 1388), colorOf(file))
    }

    @Test
    fun errorAnswerOrLocalSourceStoresNothing() {
        // the stand-in answers 404 to a path that is no tile
        val notFound = File(dir, "missing.png")
        ImageDownloadQueue.queue(server.url() + "/osm/none.png", notFound.absolutePath, true)
        assertFalse(notFound.exists())
        assertFalse(ImageDownloadQueue.isFileAvailable(notFound.absolutePath))

        // a local source is not fetched (nor copied)
        val local = File(dir, "local.png")
        ImageDownloadQueue.queue("file:/" + File(dir, "other.png").absolutePath, local.absolutePath, true)
        assertFalse(local.exists())
        assertEquals(0, server.tilesServed())
    }

    @Test(expected = InvalidParameterException::class)
    fun noPathIsRefused() {
        ImageDownloadQueue.queue(url(12, 2232, 1388), "", true)
    }
}
