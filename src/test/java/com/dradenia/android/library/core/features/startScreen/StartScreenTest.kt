package com.dradenia.android.library.core.features.startScreen

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import com.dradenia.locus.core.LauncherActivity
import com.dradenia.locus.gis.core.MainActivityGis
import o.LocationPermissionPage
import o.StartTutorialPage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * First start: the launcher shows the start screen with its tutorial and location page; the permission granted,
 * the main screen opens, and a second start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun runComposePendingFrame() = o.runComposePendingFrame()

    @Test
    fun firstStartShowsPagesThenMainScreen() {
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // first start: the start screen opens with the tutorial
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val intent = shadowOf(launcher).nextStartedActivity!!
        assertEquals(StartScreen::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(StartScreen::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.pages.activePage.value is StartTutorialPage)

        // its three pages: "next", "next", "start"
        val tutorial = screen.supportFragmentManager.fragments
            .filterIsInstance<StartTutorialPage.TutorialFragment>().single()
        repeat(3) {
            tutorial.buttonPanel.buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // then the location page
        assertTrue(screen.pages.activePage.value is LocationPermissionPage)

        // the page asks for the location permission; the user grants it
        val asked = shadowOf(screen).lastRequestedPermission!!
        assertArrayEquals(location, asked.requestedPermissions)
        app.grantPermissions(*location)
        screen.onRequestPermissionsResult(asked.requestCode, location,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        // after its last page the main screen opens
        val main = shadowOf(screen).nextStartedActivity!!
        assertEquals(MainActivityGis::class.java.name, main.component!!.className)
        assertTrue(screen.isFinishing)

        // second start: straight to the main screen
        val second = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(MainActivityGis::class.java.name,
            shadowOf(second).nextStartedActivity!!.component!!.className)
        StartTutorialPage.shown().setValue(false)
    }
}
