package com.dradenia.locus.core

import com.dradenia.locus.gis.core.MainActivityGis
import o.AppCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher opens the main map screen that the application's definition names, and it builds. */
@RunWith(RobolectricTestRunner::class)
class StartLauncherTest {

    @Test
    fun launcherOpensMainMapScreen() {
        // a later start: the start screen's pages (tutorial, location) were passed before
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        o.StartTutorialPage.shown().setValue(true)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val intent = shadowOf(launcher).nextStartedActivity!!
        assertEquals(MainActivityGis::class.java.name, intent.component!!.className)
        assertTrue(launcher.isFinishing)

        // the main screen builds and attaches itself to the application core
        val main = Robolectric.buildActivity(MainActivityGis::class.java, intent).setup().get()
        assertSame(main, AppCore.getMainActivity())
        assertTrue(main.components.isNotEmpty())
    }
}
