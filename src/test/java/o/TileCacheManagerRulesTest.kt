package o

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The cached tiles drawn from elevation data (TileCacheManager.clearCache, as the download of new
 * elevation data calls it): every cached relief tile is dropped, however few and new.
 */
@RunWith(RobolectricTestRunner::class)
class TileCacheManagerRulesTest {

    @Before
    fun setUp() {
        AppState.isForeground.set(true)
    }

    @After
    fun tearDown() {
        AppState.isForeground.set(false)
    }

    @Test
    fun newElevationDataDropsTheReliefTiles() {
        val dir = AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_HILL)
        val tiles = (1..3).map { File(dir, "12_$it.png").apply { writeText("tile") } }
        Thread.sleep(5)

        TileCacheManager.clearCache()

        val until = System.currentTimeMillis() + 5_000L
        while (tiles.any { it.exists() } && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(tiles.none { it.exists() })
    }
}
