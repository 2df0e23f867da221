package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.MapPickerLauncher
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.tiles.TileServerStandIn

/**
 * The map manager, opened as MapPickerLauncher opens it over the main screen, lists the online maps
 * offered to the user beside the offline ones; the classic OpenStreetMap map (its tile server
 * pointed at the stand-in on this machine) picked there becomes the main map, which draws its tiles.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapManagerOnlineTest {

    private lateinit var server: TileServerStandIn

    @Before
    fun setUp() {
        server = TileServerStandIn.start()
    }

    @Test
    fun onlineMapListedAndPicked() {
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.tileLayer().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")
        // the main map's place (as in MainMapTilesTest): zoom 20, the tile 2232/1388 of URL zoom 12
        val content = MapContent.current()
        content.zoom = 20
        val n = Math.PI * (1 - 2 * 1388.5 / 4096)
        content.setCenter(Location2(Math.toDegrees(Math.atan(Math.sinh(n))), 2232.5 / 4096 * 360 - 180))
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()

        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val names = (0 until list.adapter!!.itemCount).map { (list.adapter as MapProviderAdapter).getItem(it).toString() }
        val index = names.indexOf(osm.getFullName())
        assertTrue("maps listed: $names", index >= 0)

        // picked: the main map content's map is the online map, and the manager closes
        (list.adapter as MapProviderAdapter).let { a -> a.createViewHolder(list, a.getItemViewType(index)).also { a.bindViewHolder(it, index) }.itemView }.performClick()
        assertTrue(screen.isFinishing)
        assertSame(osm, MapContent.current().onlineMap)

        // the main map draws it: its tiles are asked from the tile server
        val map = find(main.findViewById(R.id.main_content)) as MapView
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        val color = TileServerStandIn.colorOf(12, 2232, 1388)
        for (i in 0 until 50) {
            map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
            map.layout(0, 0, 512, 512)
            map.draw(Canvas(bitmap))
            if (bitmap.getPixel(300, 300) == color) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertTrue(server.tilesServed() > 0)
        assertEquals(Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(300, 300)))
    }

    @Test
    fun suggestionsShownAboveListedMaps() {
        MapProviderRegistry.reset()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val rows = list.adapter!!.itemCount

        // a store item suggested while maps are listed: its header and the maps' section title are added
        screen.viewModel.suggestions.value = listOf(app.StoreItem(ProductDefinition("map.one", ProductType.IN_APP, ProductSource.STORE_IN_APP), null))
        ShadowLooper.idleMainLooper()
        assertEquals(rows + 2, list.adapter!!.itemCount)
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    @After
    fun tearDown() {
        server.close()
        val content = MapContent.current()
        content.onOnlineMapRejected()
        content.setBaseLayer(null)
        content.zoom = 8
        content.setCenter(Location2(0.0, 0.0))
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
