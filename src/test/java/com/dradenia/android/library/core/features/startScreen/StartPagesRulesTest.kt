package com.dradenia.android.library.core.features.startScreen

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import com.dradenia.locus.core.LauncherActivity
import com.dradenia.locus.gis.core.MainActivityGis
import o.LocationPermissionPage
import o.StartScreenHelper
import o.StartTutorialPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Which pages a start before the start screen was passed shows (StartScreenHelper's required
 * pages, as LauncherActivity and the start screen read them): a page no longer required is left
 * out, and with none required the launcher opens the main screen with no start screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartPagesRulesTest {

    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        o.runComposePendingFrame()
        StartScreenHelper.reset()
    }

    @After
    fun tearDown() {
        StartScreenHelper.reset()
        StartTutorialPage.shown().setValue(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The launcher started; the screen it opens. */
    private fun launch() = shadowOf(Robolectric.buildActivity(LauncherActivity::class.java).setup().get())
        .nextStartedActivity!!

    @Test
    fun withTheLocationGrantedOnlyTheTutorialIsShown() {
        app.grantPermissions(*location)
        val intent = launch()
        assertEquals(StartScreen::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(StartScreen::class.java, intent).setup().get()
        idle()
        assertTrue(screen.pages.activePage.value is StartTutorialPage)

        val tutorial = screen.supportFragmentManager.fragments
            .filterIsInstance<StartTutorialPage.TutorialFragment>().single()
        repeat(3) {
            tutorial.buttonPanel.buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }

        // no location page: the main screen follows the tutorial, nothing asked
        assertEquals(MainActivityGis::class.java.name, shadowOf(screen).nextStartedActivity!!.component!!.className)
        assertNull(shadowOf(screen).lastRequestedPermission)
    }

    @Test
    fun withTheTutorialSeenTheLocationPageComesFirst() {
        StartTutorialPage.shown().setValue(true)
        app.denyPermissions(*location)
        val intent = launch()
        assertEquals(StartScreen::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(StartScreen::class.java, intent).setup().get()
        idle()

        assertTrue(screen.pages.activePage.value is LocationPermissionPage)
    }

    @Test
    fun withNothingRequiredTheLauncherOpensTheMainScreen() {
        StartTutorialPage.shown().setValue(true)
        app.grantPermissions(*location)

        assertEquals(MainActivityGis::class.java.name, launch().component!!.className)
    }
}
