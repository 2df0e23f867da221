package app

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.library.core.R
import o.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The hint overlay: its Builder starts [ContentAccessActivity] once per key, and the screen shows
 * the hint's icon, name and description from its layout until OK closes it.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensContentAccessTest {

    /** A screen of the app that shows the hint about one of its views. */
    class HintHostActivity : BaseActivity() {
        lateinit var anchor: View
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            anchor = View(this)
            setContentView(anchor)
        }
    }

    @Test
    fun hintShowsOnceWithItsTextsAndClosesOnOk() {
        val host = Robolectric.buildActivity(HintHostActivity::class.java).setup().get()
        val builder = ContentAccessActivity.Companion.Builder(host, host.anchor)
                .setKey("hint_screens_test")
                .setIconResId(com.dradenia.locus.core.R.drawable.ic_add)
        builder.setName("Offline maps")
        builder.setDescription("Download a map to use it without connection.")
        assertTrue(builder.show())
        // the same key shows the hint only once
        assertFalse(builder.show())

        val started = shadowOf(host).nextStartedActivity
        assertEquals(ContentAccessActivity::class.java.name, started.component!!.className)
        assertEquals(null, shadowOf(host).nextStartedActivity)

        val hint = Robolectric.buildActivity(ContentAccessActivity::class.java, started).setup().get()
        assertEquals("Offline maps", hint.findViewById<TextView>(R.id.text_view_01).text.toString())
        assertEquals("Download a map to use it without connection.",
                hint.findViewById<TextView>(R.id.text_view_02).text.toString())
        val icon = hint.findViewById<ImageView>(R.id.image_view_icon)
        assertEquals(View.VISIBLE, icon.visibility)
        assertNotNull(icon.drawable)

        hint.findViewById<Button>(R.id.button_ok).performClick()
        assertTrue(hint.isFinishing)
    }
}
