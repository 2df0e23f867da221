package com.dradenia.locus.settings.dialogs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.StorageDirs
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.AppSettings
import o.SettingsMenus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The dashboard setting of the settings page "Dashboard": its dialog lists the dashboard files
 * and "disable"; picking a file stores it and shows the main screen's dashboard panel, picking
 * "disable" hides the panel.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardSelectionTest {

    private val file = File(StorageDirs.getDirectory(StorageDirs.DirType.DASHBOARDS), "Hiking.xml")

    @Test
    fun pickDashboardThenDisable() {
        file.parentFile!!.mkdirs()
        file.writeText("<dashboard/>")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val panel = main.findViewById<View>(R.id.dashboard_item_view_01)

        pick(main, 1)
        assertTrue(AppSettings.getBoolean("KEY_B_MAP_SCREEN_SHOW_DASHBOARD", false))
        assertEquals("Hiking.xml", AppSettings.get("KEY_S_MAP_SCREEN_LAST_DASHBOARD", ""))
        assertEquals("Hiking", pref().getSummary().toString())
        assertEquals(View.VISIBLE, panel.visibility)

        pick(main, 0)
        assertFalse(AppSettings.getBoolean("KEY_B_MAP_SCREEN_SHOW_DASHBOARD", true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun backPressClosesTheSelectionDialog() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = pref()
        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()
        val custom = dialog.requireDialog() as CustomDialog
        @Suppress("DEPRECATION")
        custom.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(custom.isShowing)
    }

    private fun pref(): PrefDashboardSelection =
        SettingsMenus.menuWidgetsTVC().entries().filterIsInstance<PrefDashboardSelection>().single()

    /** Opens the setting's dialog as its settings row does and clicks the row [position]. */
    private fun pick(main: MainActivityGis, position: Int) {
        val pref = pref()
        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()
        val list = findList((dialog.requireDialog() as CustomDialog).window!!.decorView)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun findList(v: View): RecyclerView? {
        if (v is RecyclerView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) findList(v.getChildAt(i))?.let { return it }
        }
        return null
    }

    @After
    fun tearDown() {
        file.delete()
        AppSettings.sharedPreferences.edit()
            .remove("KEY_B_MAP_SCREEN_SHOW_DASHBOARD").remove("KEY_S_MAP_SCREEN_LAST_DASHBOARD").commit()
    }
}
