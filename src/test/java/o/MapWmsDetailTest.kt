package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mapManager.old.MapWmsDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.tiles.WmsServerStandIn

/**
 * The WMS page's detail (MapWmsDetail) in its layers action mode, on a service of the WMS registry
 * (the stand-in server added): confirming with no layer chosen keeps the action mode open and
 * asks for a layer; with a layer tapped in the list, confirming applies it and closes the step.
 */
@RunWith(RobolectricTestRunner::class)
class MapWmsDetailTest {

    private lateinit var server: WmsServerStandIn

    @Before
    fun setUp() {
        server = WmsServerStandIn.start()
    }

    @Test
    fun confirmNeedsAChosenLayer() {
        val added = WmsProvider.instance.addMap(server.url(), silentMode = false)
        val id = (added as FetchResult.Success).value.serviceId
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java).setup().get()
        val detail = MapWmsDetail()
        detail.arguments = Bundle().apply {
            putLong("tabId", 0L)
            putInt("actionId", 51)
            putString("mapUniqueId", id)
        }
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        ShadowLooper.idleMainLooper()
        val mode = screen.actionMode!!

        // no layer chosen: the action mode stays, the user is asked for one
        mode.menu.performIdentifierAction(1, 0)
        ShadowLooper.idleMainLooper()
        assertSame(mode, screen.actionMode)
        assertEquals(screen.getString(R.string.wms_choose_layers), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        // the list: the settings header, then the layers; "Relief" tapped, then confirmed
        val list = detail.requireView() as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        // the settings header draws (its opacity slider holds a value in its range)
        list.draw(Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888)))
        val adapter = list.adapter as ItemAdapter
        val relief = (1 until adapter.itemCount).first { adapter.findItem(it, true)?.title.toString().contains("Relief") }
        list.findViewHolderForAdapterPosition(relief)!!.itemView.performClick()
        mode.menu.performIdentifierAction(1, 0)
        ShadowLooper.idleMainLooper()
        assertNull(screen.actionMode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun confirmClosesOnlyTheDetail() {
        val added = WmsProvider.instance.addMap(server.url(), silentMode = false)
        val id = (added as FetchResult.Success).value.serviceId
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java).setup().get()
        val detail = MapWmsDetail()
        detail.arguments = Bundle().apply {
            putLong("tabId", 0L)
            putInt("actionId", 51)
            putString("mapUniqueId", id)
        }
        // opened as a step over the screen: back returns to the screen
        screen.showFragment(51, detail)
        screen.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        val mode = screen.actionMode!!

        // "Relief" tapped, then confirmed: the step closes, the screen stays
        val list = detail.requireView() as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        val adapter = list.adapter as ItemAdapter
        val relief = (1 until adapter.itemCount).first { adapter.findItem(it, true)?.title.toString().contains("Relief") }
        list.findViewHolderForAdapterPosition(relief)!!.itemView.performClick()
        mode.menu.performIdentifierAction(1, 0)
        ShadowLooper.idleMainLooper()
        assertNull(screen.actionMode)
        assertFalse(detail.isAdded)
        assertFalse(screen.isFinishing)
    }

    @After
    fun tearDown() {
        server.close()
    }
}
