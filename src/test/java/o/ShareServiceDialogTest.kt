package o

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import app.StoreAccounts
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.maps.services.Type
import com.dradenia.locus.maps.services.library.ShareServiceDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.store.StoreServerStandIn
import stubs.tiles.WmsServerStandIn

/**
 * The share of a WMS service to the library of services (the stand-in at wsl_uri_wsl), as the map
 * manager's WMS page opens it for a map of the service (ShareServiceDialog.INSTANCE.show), by the
 * user signed in to the store.
 */
@RunWith(RobolectricTestRunner::class)
class ShareServiceDialogTest {

    private lateinit var store: StoreServerStandIn
    private lateinit var library: WslLibraryStandIn
    private lateinit var wms: WmsServerStandIn
    private lateinit var main: MainActivityGis

    @Before
    fun setUp() {
        store = StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT)
        library = WslLibraryStandIn(Uri.parse(ResourceUtils.getString(R.string.wsl_uri_wsl)).port)
        wms = WmsServerStandIn.start()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreAccounts.instance().logIn { }
        waitFor { AppSettings.getLoggedUser() != null }
    }

    private fun open(url: String): View {
        ShareServiceDialog.INSTANCE.show(WmsMapArgs(Type.WMS, url, "relief", "Relief", "Stand-in WMS"))
        waitFor { main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") != null }
        val root = (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") as ShareServiceDialog)
            .dialog!!.window!!.decorView
        waitFor { texts(root).contains(main.getString(R.string.wsl_add_to_library_info)) }
        return root
    }

    @Test
    fun serviceSharedWithRatingAndTag() {
        val root = open(wms.url())
        root.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        root.findViewById<View>(R.id.button_add_tag).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1L)
        waitFor { texts(root).contains("topo") }
        root.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { library.updates.isNotEmpty() }
        assertEquals(listOf(wms.url()), library.shared.map { it.url })
        val (user, sent) = library.updates.single()
        assertEquals("Bearer " + AppSettings.getLoggedUser()!!.dradeniaUUID, user)
        assertEquals(4, sent.rating)
        assertEquals(listOf("topo"), sent.tags.toList())
        waitFor { texts(root).contains(main.getString(R.string.wsl_share_info_success)) }
    }

    /** A service the user shared opens again for edit, with the user's rating and tag; it isn't shared twice. */
    @Test
    fun sharedServiceReopensForEdit() {
        serviceSharedWithRatingAndTag()
        main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE")?.let {
            (it as ShareServiceDialog).dismissAllowingStateLoss()
        }
        waitFor { main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") == null }
        ShareServiceDialog.INSTANCE.show(WmsMapArgs(Type.WMS, wms.url(), "relief", "Relief", "Stand-in WMS"))
        waitFor { main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") != null }
        val root = (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") as ShareServiceDialog)
            .dialog!!.window!!.decorView
        waitFor { texts(root).contains(main.getString(R.string.wsl_edit_in_library_info)) }
        assertEquals(4f, root.findViewById<RatingBar>(R.id.rating_bar).rating)
        assertTrue(texts(root).contains("topo"))
        root.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { library.updates.size == 2 }
        assertEquals(1, library.shared.size)
    }

    @Test
    fun deadServiceRefused() {
        val dead = wms.url()
        wms.close()
        val root = open(dead)
        root.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { texts(root).contains(main.getString(R.string.wsl_service_not_valid_for_share)) }
        assertTrue(library.shared.isEmpty() && library.updates.isEmpty())
    }

    @Test
    fun protectedServiceNotSubmittable() {
        WsServiceManager.addService(main, Type.WMS, wms.url(), "user", "secret")
        ShareServiceDialog.INSTANCE.show(WmsMapArgs(Type.WMS, wms.url(), "relief", "Relief", "Stand-in WMS"))
        waitFor { main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") != null }
        val root = (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE") as ShareServiceDialog)
            .dialog!!.window!!.decorView
        waitFor { texts(root).contains(main.getString(R.string.wsl_share_info_protected)) }
        assertFalse(root.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).isEnabled)
    }

    /** A dialog whose arguments carry no service closes without building its view. */
    @Test
    fun dialogWithoutServiceCloses() {
        main.showDialogFragment(ShareServiceDialog().apply { arguments = Bundle() }, "DIALOG_TAG_SHARE_SERVICE")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHARE_SERVICE"))
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @After
    fun tearDown() {
        StoreAccounts.instance().logOut()
        AppSettings.userProfile = null
        library.close()
        runCatching { wms.close() }
        store.close()
    }
}
