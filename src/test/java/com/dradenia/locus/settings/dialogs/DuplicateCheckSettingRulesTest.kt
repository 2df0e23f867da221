package com.dradenia.locus.settings.dialogs

import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import o.ResourceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The import's duplicates check setting of the "Various" settings page (`PrefCheckForDuplicates`):
 * the old on/off switch becomes the same mode for points and geocaches (on: one folder, off: none)
 * and is removed; the modes are stored as 0 none, 1 one folder, 2 whole database; points offer no
 * whole-database check; the summary names the kinds checked, joined only when both are.
 */
@RunWith(RobolectricTestRunner::class)
class DuplicateCheckSettingRulesTest {

    private val basicKey = "KEY_I_IMPORT_CHECK_DUPLICATES_POINT_BASIC"
    private val gcKey = "KEY_I_IMPORT_CHECK_DUPLICATES_POINT_GC"
    private val oldKey = "KEY_B_MISC_IMPORT_CHECK_DUPLICATES"
    private val prefs get() = AppSettings.sharedPreferences

    private val point get() = ResourceUtils.getS(R.string.point)
    private val geocache get() = ResourceUtils.getS(R.string.geocache)

    @Test
    fun oldSwitchOffBecomesNoCheckForBothAndIsRemoved() {
        prefs.edit().putBoolean(oldKey, false).commit()
        val pref = PrefCheckForDuplicates()

        assertFalse(prefs.contains(oldKey))
        assertEquals(0, prefs.getInt(basicKey, -1))
        assertEquals(0, prefs.getInt(gcKey, -1))
        assertEquals("", pref.getSummary().toString())
    }

    @Test
    fun oldSwitchOnBecomesOneFolderCheckForBoth() {
        prefs.edit().putBoolean(oldKey, true).commit()
        val pref = PrefCheckForDuplicates()

        assertFalse(prefs.contains(oldKey))
        assertEquals(1, prefs.getInt(basicKey, -1))
        assertEquals(1, prefs.getInt(gcKey, -1))
        assertEquals("$point, $geocache", pref.getSummary().toString())
    }

    @Test
    fun summaryNamesOnlyTheKindsChecked() {
        prefs.edit().putInt(basicKey, 0).putInt(gcKey, 2).commit()
        assertEquals(geocache, PrefCheckForDuplicates().getSummary().toString())

        prefs.edit().putInt(basicKey, 1).putInt(gcKey, 0).commit()
        assertEquals(point, PrefCheckForDuplicates().getSummary().toString())
    }

    @Test
    fun dialogOpensOnStoredModesAndStoresTheChoiceWhenClosed() {
        prefs.edit().putInt(basicKey, 1).putInt(gcKey, 2).commit()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefCheckForDuplicates()
        val ui = pref.dialogFor(main) as PrefDialogUi<*>
        ui.bind(pref, null)
        ui.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()
        val dialog = ui.requireDialog() as CustomDialog

        val basic = dialog.findViewById<Spinner>(R.id.spinner_basic_points)!!
        val gc = dialog.findViewById<Spinner>(R.id.spinner_geocaches)!!
        // points: none or one folder; geocaches also the whole database
        assertEquals(2, basic.adapter.count)
        assertEquals(3, gc.adapter.count)
        assertEquals(1, basic.selectedItemPosition)
        assertEquals(2, gc.selectedItemPosition)

        basic.setSelection(0)
        gc.setSelection(1)
        ShadowLooper.idleMainLooper()
        dialog.dismiss()
        ShadowLooper.idleMainLooper()

        assertEquals(0, prefs.getInt(basicKey, -1))
        assertEquals(1, prefs.getInt(gcKey, -1))
        assertEquals(geocache, PrefCheckForDuplicates().getSummary().toString())
    }

    @After
    fun tearDown() {
        prefs.edit().remove(basicKey).remove(gcKey).remove(oldKey).commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
