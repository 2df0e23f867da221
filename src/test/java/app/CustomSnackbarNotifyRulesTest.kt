package app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import o.Location2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The app's messages (`CustomSnackbar.Notify`) on a screen: a short one is a toast of the
 * `toast_base` layout holding its text, a long one a bar on the screen and no toast.
 */
@RunWith(RobolectricTestRunner::class)
class CustomSnackbarNotifyRulesTest {

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun shortMessageIsAToastLongOneABarOnTheScreen() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditCoordinatesActivity.start(caller, 20071, "Move", Location2(50.0, 14.5))
        val started = shadowOf(caller).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(EditCoordinatesActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()
        ShadowToast.reset()

        CustomSnackbar.Notify.showInfo("Point saved")
        ShadowLooper.idleMainLooper()
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text_view_message)
        assertEquals("Point saved", toast.text.toString())

        ShadowToast.reset()
        CustomSnackbar.Notify.showWarning("Point not stored", CustomSnackbar.Notify.Duration.LONG)
        ShadowLooper.idleMainLooper()
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue(texts(screen.window.decorView).contains("Point not stored"))
    }

    @Test
    fun longMessageBarStandsInTheScreenContent() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditCoordinatesActivity.start(caller, 20071, "Move", Location2(50.0, 14.5))
        val started = shadowOf(caller).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(EditCoordinatesActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()

        CustomSnackbar.Notify.showWarning("Point not stored", CustomSnackbar.Notify.Duration.LONG)
        ShadowLooper.idleMainLooper()
        assertTrue(texts(screen.findViewById(android.R.id.content)).contains("Point not stored"))
    }
}
