package app

import android.graphics.Bitmap
import o.CacheFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.tiles.TileServerStandIn
import java.io.File

/**
 * How the bitmap loader (app/BitmapLoader.kt, the loader of attachment icons and of the app's
 * bitmaps by key) reads an image: a file by its path or its "file://" uri; an image of the web
 * is kept in its cache file and read from it the next time without asking the server; a server's
 * error answer and a source that names nothing give none.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapLoaderRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: TileServerStandIn

    @Before
    fun setUp() {
        AppInfo.rootDir = tmp.newFolder("root").absolutePath
        server = TileServerStandIn.start()
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun fileIsReadByItsPathOrItsFileUri() {
        val file = File(tmp.root, "photo.png")
        file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertEquals(40, BitmapLoader.load(file.absolutePath)!!.width)
        assertEquals(30, BitmapLoader.load("file://" + file.absolutePath)!!.height)
    }

    @Test
    fun imageOfTheWebIsKeptAndReadAgainFromItsCacheFile() {
        val url = server.url() + "/osm/3/4/2.png"
        assertNotNull(BitmapLoader.load(url))
        assertEquals(1, server.tilesServed())
        assertTrue(CacheFiles.forSource(url)!!.isFile)

        assertEquals(TileServerStandIn.TILE_SIZE, BitmapLoader.load(url)!!.width)
        assertEquals(1, server.tilesServed())
    }

    @Test
    fun errorAnswerOrSourceOfNothingGivesNone() {
        val url = server.url() + "/none"
        assertNull(BitmapLoader.load(url))
        assertFalse(CacheFiles.forSource(url)!!.exists())
        assertNull(BitmapLoader.load(File(tmp.root, "missing.png").absolutePath))
    }
}
