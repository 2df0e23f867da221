package o

import android.os.Bundle
import com.dradenia.locus.features.mapManager.old.MapOnlineChooser
import com.dradenia.locus.features.mapManager.old.MapOnlineFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The old map manager's online page (MapOnlineChooser): an online map's tile cache cleared from its
 * menu ("clear cache" confirmed) leaves the map offered in the list.
 */
@RunWith(RobolectricTestRunner::class)
class MapOnlineChooserTest {

    @Test
    fun clearedCacheKeepsTheMapOffered() {
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java).setup().get()
        val page = MapOnlineFragment().apply { arguments = Bundle() }
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ShadowLooper.idleMainLooper()
        val chooser = page.leftFragment as MapOnlineChooser

        // the clear cache question confirmed
        MapOnlineChooser.forwardOnHideProvider(chooser, osm, null, null, 0)
        ShadowLooper.idleMainLooper()
        assertTrue(osm.isVisible)
    }

    @After
    fun tearDown() {
        MapProviderRegistry.reset()
    }
}
