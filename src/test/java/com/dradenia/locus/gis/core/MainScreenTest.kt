package com.dradenia.locus.gis.core

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The main map screen is built as the program builds it: the map view and each panel that the
 * screen creates stand in its view tree.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun mainScreenShowsMapAndPanels() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val root = activity.window.decorView

        // the map view, in the content of the screen
        val maps = collect(activity.findViewById(R.id.main_content)) { it is o.MapView }
        assertEquals(1, maps.size)

        // each panel that the screen creates has its views in the screen's tree
        val panels = activity.components.map { it.javaClass.simpleName }
        assertTrue(panels.toString(), panels.containsAll(listOf("MacPanelTop", "MacPanelTopExtra",
                "MacPanelDashboard", "MacPanelBottom", "MacPanelLeftExtra", "MacSelectionInfo",
                "MacInfoPanel", "MacAddGeomControl", "MacGuidancePanel")))
        // the toolbar's menu is laid out: the top panel put its title button in the toolbar
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        assertTrue(collect(toolbar) { it is Button }.isNotEmpty())

        for (panel in activity.components) {
            val views = panel.views()
            assertTrue("${panel.javaClass.simpleName} has no views", views.isNotEmpty())
            for (v in views) {
                assertTrue("${panel.javaClass.simpleName}: $v not in the screen", v.rootView === root)
            }
        }
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }
}
