package app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.LayerMapItems
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * What LinkHandler does with what another app hands the main screen beyond a location: shared
 * text that is empty is refused, text without coordinates is searched for without its link (the
 * link passed on), a link no handler reads is told unsupported, and a content URI of a file type
 * the import knows that can't be read is told invalid, importing nothing.
 */
@RunWith(RobolectricTestRunner::class)
class SharedTextAndLinkRulesTest {

    private lateinit var activity: MainActivityGis

    @Before
    fun setUp() {
        LayerMapItems.clear()
        activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        idle()
        shadowOf(activity).clearNextStartedActivities()
        ShadowToast.reset()
    }

    @After
    fun tearDown() {
        LayerMapItems.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))


    @Test
    fun emptySharedTextIsRefused() {
        LinkHandler.handleActionSend(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ""))
        idle()

        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(LayerMapItems.getItem("link_point"))
    }

    @Test
    fun textWithoutCoordinatesIsSearchedWithoutItsLink() {
        LinkHandler.handleActionSend(activity, Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Old mill https://example.org/mill "))
        idle()

        val search = shadowOf(activity).nextStartedActivity
        assertEquals(o.SearchActivity::class.java.name, search.component!!.className)
        assertEquals("Old mill", search.getStringExtra("preValue"))
        assertEquals("https://example.org/mill", search.getStringExtra("urlExtra"))
        assertFalse(search.getBooleanExtra("startImmediately", true))
        assertNull(LayerMapItems.getItem("link_point"))
    }

    @Test
    fun aLinkNoHandlerReadsIsToldUnsupported() {
        LinkHandler.handleActionView(activity, Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.org")))
        idle()

        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.unsupported_file_format) + ": mailto:someone@example.org",
            ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(LayerMapItems.getItem("link_point"))
    }

    @Test
    fun anUnreadableContentUriOfAKnownTypeIsToldInvalid() {
        val link = "content://org.example.gone/trip.gpx"
        LinkHandler.handleActionView(activity, Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(link), "application/gpx+xml"))
        idle()

        assertEquals(activity.getString(R.string.invalid_value) + ": " + link, ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_IMPORT"))
    }
}
