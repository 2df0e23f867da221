package com.dradenia.locus.core

import android.content.DialogInterface
import android.os.Looper
import com.dradenia.locus.gis.core.ComponentRegistry
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelTop
import com.dradenia.locus.gui.fragments.MainCloseDialog
import common.CustomDialog
import o.AppContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Leaving the app from the main map screen: the back press asks in the close dialog, its exit
 * button finishes the screen, and its destruction stops and unregisters the screen's components,
 * detaches it from the application and pauses the application.
 */
@RunWith(RobolectricTestRunner::class)
class StartClosePathTest {

    @Test
    fun backPressExitsThroughCloseDialog() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        assertSame(main, AppContext.getMainActivity())
        assertNotNull(ComponentRegistry.find(MacPanelTop::class.java))
        val components = ArrayList(main.components)

        @Suppress("DEPRECATION")
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = main.supportFragmentManager
                .findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as MainCloseDialog
        val dialog = fragment.dialog as CustomDialog
        assertTrue(dialog.isShowing)
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(MainCloseDialog.getLogTag())
        assertTrue(main.isFinishing)

        controller.pause().stop().destroy()
        assertNull(AppContext.getMainActivity())
        assertNull(ComponentRegistry.find(MacPanelTop::class.java))
        assertTrue(components.none { it.isActive })
        assertFalse(app.hasInitProcess())
    }
}
