package com.dradenia.locus.settings.dialogs

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import com.dradenia.locus.core.R
import common.AppHolder
import o.AppSettings
import o.DeviceStateMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * When the "keep screen on" setting (`PrefAlwaysScreenOn`) keeps a screen's window on, and
 * what its summary says: never with its switch off (whatever else is stored), always with the
 * "always" choice, with the "specify" choice only while a ticked condition holds (none ticked
 * reads as disabled), the power source one following the charger's connection.
 */
@RunWith(RobolectricTestRunner::class)
class KeepScreenOnRulesTest {

    private val keys = listOf("KEY_B_ALWAYS_SCREEN_ON", "KEY_I_ALWAYS_SCREEN_ON_CHOOSE",
        "KEY_B_ALWAYS_SCREEN_ON_GPS_ON", "KEY_B_ALWAYS_SCREEN_ON_GUIDE_ON", "KEY_B_ALWAYS_SCREEN_ON_POWER_ON")

    @Before
    fun setUp() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        DeviceStateMonitor.clear()
    }

    @After
    fun tearDown() {
        keys.forEach { AppSettings.remove(it) }
        DeviceStateMonitor.clear()
    }

    private fun stored(enabled: Boolean, choice: Int, power: Boolean = false): PrefAlwaysScreenOn {
        AppSettings.put("KEY_B_ALWAYS_SCREEN_ON", enabled)
        AppSettings.put("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", choice)
        AppSettings.put("KEY_B_ALWAYS_SCREEN_ON_POWER_ON", power)
        return PrefAlwaysScreenOn()
    }

    /** Applies [pref] to a screen whose window was kept on before, or not, and tells the outcome. */
    private fun keepsOn(pref: PrefAlwaysScreenOn, wasOn: Boolean): Boolean {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        if (wasOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pref.setHighlight2(window)
        ShadowLooper.idleMainLooper()
        return window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
    }

    private fun text(res: Int) = RuntimeEnvironment.getApplication().getString(res)

    @Test
    fun switchedOffNeverKeepsScreenOn() {
        val pref = stored(enabled = false, choice = 0, power = true)
        assertFalse(keepsOn(pref, wasOn = true))
        assertEquals(text(R.string.disabled), pref.getSummary().toString())
    }

    @Test
    fun alwaysChoiceKeepsScreenOn() {
        val pref = stored(enabled = true, choice = 0)
        assertTrue(keepsOn(pref, wasOn = false))
        assertEquals(text(R.string.always), pref.getSummary().toString())
    }

    @Test
    fun specifyChoiceWithoutConditionReadsDisabled() {
        val pref = stored(enabled = true, choice = 1)
        assertFalse(keepsOn(pref, wasOn = true))
        assertEquals(text(R.string.disabled), pref.getSummary().toString())
    }

    @Test
    fun powerSourceConditionFollowsTheCharger() {
        val app = RuntimeEnvironment.getApplication()
        DeviceStateMonitor.init()
        ShadowLooper.idleMainLooper()
        val pref = stored(enabled = true, choice = 1, power = true)
        assertEquals(text(R.string.specify), pref.getSummary().toString())
        assertFalse(keepsOn(pref, wasOn = true))

        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
        assertTrue(keepsOn(pref, wasOn = false))

        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        ShadowLooper.idleMainLooper()
        assertFalse(keepsOn(pref, wasOn = true))
    }
}
