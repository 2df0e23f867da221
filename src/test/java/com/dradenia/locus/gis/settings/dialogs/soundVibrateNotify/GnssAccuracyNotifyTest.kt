package com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify

import android.content.DialogInterface
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.CustomDialog
import common.SettingsLauncher
import common.SettingsScreen
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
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

/**
 * The bad GNSS accuracy notification, from the main screen's settings at the "GNSS notifications"
 * page (below the "GPS & sensors" page): it lists the setting, whose row opens its dialog; switched on with
 * vibration there, it is stored when the dialog closes and read back by a new instance.
 */
@RunWith(RobolectricTestRunner::class)
class GnssAccuracyNotifyTest {

    private val key = "KEY_B_GNSS_NOTIFY_ACCURACY_BAD"

    @Test
    fun accuracyBadNotificationSetOnTreePageIsStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 256)
        val intent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        fun page() = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent

        assertFalse(PrefNotifyGnssAccuracyBad().isEnabled())
        page().findPreference<Preference>(key)!!.performClick()
        ShadowLooper.idleMainLooper()

        val dialog = settings.supportFragmentManager.findFragmentByTag(key) as DialogFragment
        val d = dialog.requireDialog() as CustomDialog
        d.findViewById<CompoundButton>(R.id.switch_on_off)!!.performClick()
        d.findViewById<Spinner>(R.id.spinner_vibrate_source)!!.setSelection(1)
        d.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(AppSettings.getBoolean(key, false))
        val stored = PrefNotifyGnssAccuracyBad()
        assertTrue(stored.isEnabled())
        assertEquals(1, stored.getHelperSettings().vibrateSource)
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("GNSS_NOTIFY_ACCURACY_BAD") || k.contains("GNSS_ACCURACY_BAD")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
