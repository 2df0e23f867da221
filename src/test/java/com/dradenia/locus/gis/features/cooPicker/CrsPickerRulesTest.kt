package com.dradenia.locus.gis.features.cooPicker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppSettings
import o.CrsEntity
import o.CrsHelper
import o.CrsRepository
import o.MenuAdapter
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Which systems the coordinate system picker (`CrsPickerDialog`) lists: a filter matches a part of
 * the code or the start of the name, in any letters' case; the recently used systems stand first,
 * by code; a picked system becomes the most recent, once, and the list keeps the five last.
 */
@RunWith(RobolectricTestRunner::class)
class CrsPickerRulesTest {

    private val recentKey = "KEY_A_CRS_RECENTLY_USED"

    private val systems = listOf(
        crs(4326, "WGS 84"),
        crs(5514, "S-JTSK / Krovak East North"),
        crs(3857, "WGS 84 / Pseudo-Mercator"),
        crs(32633, "WGS 84 / UTM zone 33N"),
        crs(2065, "S-JTSK (Ferro) / Krovak"),
        crs(31256, "MGI / Austria GK East"))

    private lateinit var main: MainActivityGis

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        CrsHelper.crsManager.repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = systems
            override fun findBySrid(srid: Int): CrsEntity? = systems.firstOrNull { it.srid == srid }
            override fun findByName(name: String): CrsEntity? = systems.firstOrNull { it.name == name }
            override fun proj4TextOf(srid: Int): String? = null
        }
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AppSettings.getInstance().remove(recentKey)
        CrsHelper.crsManager.repository = null
        // the main screen leaves a project behind (free limit: one project)
        val manager = ProjectsManager.getInstance()
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun filterMatchesACodePartOrTheNameStartInAnyCase() {
        val picker = open()
        filter(picker, "551")
        assertEquals(listOf("header", 5514), listed(picker))
        filter(picker, "wgs 84 /")
        assertEquals(listOf("header", 3857, 32633), listed(picker))
        filter(picker, "S-JTSK")
        assertEquals(listOf("header", 5514, 2065), listed(picker))
        // a word inside the name is no match
        filter(picker, "krovak")
        assertEquals(listOf("header"), listed(picker))
    }

    @Test
    fun recentSystemsStandFirstByCode() {
        AppSettings.getInstance().setStringList(recentKey, listOf("5514", "4326"))
        val picker = open()
        assertEquals(listOf("header", 4326, 5514, "header") + systems.map { it.srid }, listed(picker))
        filter(picker, "43")
        assertEquals(listOf("header", 4326, "header", 4326), listed(picker))
    }

    @Test
    fun pickedSystemLeadsTheRecentListOfFive() {
        AppSettings.getInstance().setStringList(recentKey, listOf("4326", "5514", "3857", "32633", "2065"))
        pick(open(), "EPSG:31256")
        assertEquals(listOf("31256", "4326", "5514", "3857", "32633"), AppSettings.getInstance().getStringList(recentKey))

        pick(open(), "EPSG:3857")
        assertEquals(listOf("3857", "31256", "4326", "5514", "32633"), AppSettings.getInstance().getStringList(recentKey))
    }

    private fun open(): CrsPickerDialog {
        CrsPickerDialog.show(main, 7)
        idle()
        return main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CRS_PICKER") as CrsPickerDialog
    }

    private fun recycler(picker: CrsPickerDialog) =
        picker.requireDialog().findViewById<RecyclerView>(com.dradenia.locus.core.R.id.recycler_view)

    private fun filter(picker: CrsPickerDialog, text: String) {
        picker.requireDialog().findViewById<EditText>(R.id.edit_text_filter).setText(text)
        idle()
    }

    // the rows of the list: a system's code, or "header"
    private fun listed(picker: CrsPickerDialog): List<Any> =
        (recycler(picker).adapter as MenuAdapter).items.map { (it.record as? CrsEntity)?.srid ?: "header" }

    private fun pick(picker: CrsPickerDialog, code: String) {
        val list = recycler(picker)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        (0 until list.childCount).map { list.getChildAt(it) }.last { withText(it, code) != null }.performClick()
        idle()
    }

    private fun withText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) withText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private companion object {
        fun crs(srid: Int, name: String) = CrsEntity(srid, name, "EPSG", srid, null, null)
    }
}
