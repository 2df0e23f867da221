package app

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.library.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The hint overlay's rules (`ContentAccessActivity` and its Builder): a hint without a key shows
 * each time it is asked for, a closing screen shows none, and the overlay hides an empty text and
 * a missing icon instead of showing them blank.
 */
@RunWith(RobolectricTestRunner::class)
class HintOverlayRulesTest {

    private fun host() =
        Robolectric.buildActivity(ScreensContentAccessTest.HintHostActivity::class.java).setup().get()

    @Test
    fun hintWithoutKeyShowsEachTime() {
        val host = host()
        val builder = ContentAccessActivity.Companion.Builder(host, host.anchor)
        builder.setName("Layers")
        assertTrue(builder.show())
        assertTrue(builder.show())
        val first = shadowOf(host).nextStartedActivity
        val second = shadowOf(host).nextStartedActivity
        assertEquals(ContentAccessActivity::class.java.name, first.component!!.className)
        assertEquals(ContentAccessActivity::class.java.name, second.component!!.className)
    }

    @Test
    fun closingScreenShowsNoHint() {
        val host = host()
        host.finish()
        val builder = ContentAccessActivity.Companion.Builder(host, host.anchor)
        builder.setName("Layers")
        assertFalse(builder.show())
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun emptyDescriptionAndMissingIconAreHidden() {
        val host = host()
        val builder = ContentAccessActivity.Companion.Builder(host, host.anchor)
        builder.setName("Layers")
        builder.setDescription("")
        assertTrue(builder.show())

        val hint = Robolectric.buildActivity(ContentAccessActivity::class.java,
            shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, hint.findViewById<TextView>(R.id.text_view_01).visibility)
        assertEquals("Layers", hint.findViewById<TextView>(R.id.text_view_01).text.toString())
        assertEquals(View.GONE, hint.findViewById<TextView>(R.id.text_view_02).visibility)
        assertEquals(View.GONE, hint.findViewById<ImageView>(R.id.image_view_icon).visibility)
    }
}
