package com.dradenia.locus.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import o.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Start of the program under Robolectric: Robolectric creates the application that the manifest
 * names, the launcher starts, the activity it opens is built (the map screen, MainActivityGis,
 * with its panels), and its window is drawn into `target/main-screen.png`.
 *
 * Run: `mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false` (the start command;
 * a plain `mvn test` leaves it out, as the start tests check the same path).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")

        // the launcher opens the main screen (the start screen's pages passed before)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        o.StartTutorialPage.shown().setValue(true)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val intent = shadowOf(app).nextStartedActivity
                ?: throw IllegalStateException("the launcher started no activity")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val main = Robolectric.buildActivity(cls, intent).setup().get()
        println("main screen: ${cls.name}")

        // it is the map screen, with its panels attached
        assertEquals("com.dradenia.locus.gis.core.MainActivityGis", cls.name)
        val panels = (main as BaseActivity).components.map { it.javaClass.simpleName }
        println("panels: $panels")
        assertTrue(panels.containsAll(listOf("MacPanelTop", "MacPanelTopExtra", "MacPanelDashboard",
                "MacPanelBottom", "MacPanelLeftExtra", "MacSelectionInfo", "MacInfoPanel",
                "MacAddGeomControl", "MacGuidancePanel", "MacScreenLock")))

        // draw the window at the size of the screen
        val metrics = main.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val decor = main.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))

        // save the screenshot
        val file = File("target/main-screen.png").absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
        assertTrue(file.length() > 0)
    }
}
