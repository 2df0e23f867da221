package com.dradenia.locus.settings.dialogs

import common.AppHolder
import o.AppSettings
import o.DayNightStateService
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Which colours the map's paints take from the colour-mode setting (`PrefMapColorMode`, read by
 * DisplayPrefs.isDarken/isContrast/isLighten): night colours always in manual night mode, in
 * automatic night mode only while it is not day, no mode at all with the switch off.
 */
@RunWith(RobolectricTestRunner::class)
class MapColorModeRulesTest {

    private val keys = listOf("KEY_B_MAP_COLOR_MODE_ON", "KEY_I_MAP_COLOR_MODE", "KEY_B_MAP_NIGHT_MODE_AUTO")

    @Before
    fun setUp() {
        AppHolder.application = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        keys.forEach { AppSettings.remove(it) }
        day(false)
    }

    private fun stored(on: Boolean, mode: Int, auto: Boolean): PrefMapColorMode {
        AppSettings.put("KEY_B_MAP_COLOR_MODE_ON", on)
        AppSettings.put("KEY_I_MAP_COLOR_MODE", mode)
        AppSettings.put("KEY_B_MAP_NIGHT_MODE_AUTO", auto)
        return PrefMapColorMode()
    }

    // the day/night state as the service last found it
    private fun day(isDay: Boolean) {
        DayNightStateService::class.java.getDeclaredField("isDay").apply { isAccessible = true }
            .setBoolean(DayNightStateService, isDay)
    }

    @Test
    fun manualNightModeIsNightAlsoByDay() {
        day(true)
        val pref = stored(on = true, mode = 1, auto = false)
        assertTrue(pref.isNightModeActive())
        assertFalse(pref.isLowContrastActive())
        assertFalse(pref.isHighContrastActive())
    }

    @Test
    fun automaticNightModeFollowsTheDay() {
        val pref = stored(on = true, mode = 1, auto = true)
        day(true)
        assertFalse(pref.isNightModeActive())
        day(false)
        assertTrue(pref.isNightModeActive())
    }

    @Test
    fun switchedOffGivesNoMode() {
        day(false)
        val pref = stored(on = false, mode = 3, auto = true)
        assertFalse(pref.isHighContrastActive())
        assertFalse(pref.isNightModeActive())
    }
}
