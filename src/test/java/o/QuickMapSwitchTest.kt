package o

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.fragments.QuickMapSwitch
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The maps action (10024) started on the main screen as the functions panel starts it opens the
 * quick map switch there: it lists the online maps shown lately (and the offline maps near the map's
 * centre, none here: see the README); the online map picked becomes the main map and the quick
 * switch closes.
 */
@RunWith(RobolectricTestRunner::class)
class QuickMapSwitchTest {

    @Test
    fun quickSwitchListsMapsAndPicksOne() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // two online maps shown before, the classic OpenStreetMap first
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        val other = MapProviderRegistry.getItems(true).first { it.getId() != 10 }
        MapContent.current().setOnlineMap(osm)
        MapContent.current().setOnlineMap(other)

        assertTrue(MenuRegistry.open(10024L, main, null, UiAction.FUNCTIONS_PANEL))
        ShadowLooper.idleMainLooper()
        val switch = main.supportFragmentManager.findFragmentById(R.id.main_content) as QuickMapSwitch

        // the maps load on a worker thread, then show on the main thread
        var names = emptyList<String>()
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            layout(switch.requireView())
            names = collect(switch.requireView()) { it is TextView }.map { (it as TextView).text.toString() }
            if (names.contains(other.getName())) break
            Thread.sleep(100)
        }
        assertTrue("rows: $names", names.contains(osm.getName()) && names.contains(other.getName()))

        val row = collect(switch.requireView()) { it is TextView && it.text.toString() == osm.getName() }.first()
        generateSequence(row) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        ShadowLooper.idleMainLooper()

        assertSame(osm, MapContent.current().onlineMap)
        assertNull(main.supportFragmentManager.findFragmentById(R.id.main_content) as? QuickMapSwitch)
    }

    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 800)
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        MapContent.current().onOnlineMapRejected()
        MapProviderRegistry.reset()
    }
}
