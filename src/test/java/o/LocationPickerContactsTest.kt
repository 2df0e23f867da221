package o

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.addon.contacts.lib.AndroidContact
import com.dradenia.locus.core.R
import com.dradenia.locus.features.locationPicker.dialogs.ContactsListDialog
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

/**
 * The location picker's contacts source: its dialog lists the contacts of the contacts add-on's
 * service (a service of the test, bound through Robolectric), a picked contact's address is looked
 * up by the device's geocoder (a shadow of the test answering one address) and its place goes back
 * to the caller as the contact's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationPickerContactsTest.NamedGeocoder::class])
class LocationPickerContactsTest {

    /** The device's geocoder: knows the place of one address. */
    @Implements(Geocoder::class)
    class NamedGeocoder {
        @Implementation
        fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
            if (locationName == ADDRESS) {
                listOf(Address(Locale.US).apply { latitude = 50.0755; longitude = 14.4378 })
            } else {
                emptyList()
            }

        companion object {
            @JvmStatic
            @Implementation
            fun isPresent(): Boolean = true
        }
    }

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Test
    fun pickedContactsPlaceGoesBackToTheCaller() {
        val app = RuntimeEnvironment.getApplication()
        // the contacts add-on: its service answers the get-contacts action
        val service = ComponentName("com.example.contacts", "com.example.contacts.ContactsService")
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter("locus.api.android.ACTION_GET_CONTACTS"))
        }
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : GetContactsService.Stub() {
            override fun getContacts(minVersion: Int): List<AndroidContact> = listOf(
                AndroidContact("Zoe Nowhere", "Unknown street 1"),
                AndroidContact("Jan Novak", ADDRESS))

            override fun getPhoto(contact: AndroidContact): ByteArray? = null

            override fun asBinder() = this
        })

        controllers.add(Robolectric.buildActivity(MainActivityGis::class.java).setup())
        val controller = Robolectric.buildActivity(LocationPickerActivity::class.java,
            Intent(app, LocationPickerActivity::class.java))
        controllers.add(controller)
        val picker = controller.setup().get()
        layout(picker.window.decorView)

        // the contacts source opens the contacts' dialog, which lists the add-on's contacts by name
        pickRow(findList(picker.window.decorView)!!, picker.getString(R.string.contact))
        val dialog = picker.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONTACTS") as ContactsListDialog
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.recycler_view_contacts)
        waitFor { layout(dialog.dialog!!.window!!.decorView); list.adapter!!.itemCount == 2 }
        assertEquals("Jan Novak", rowTitle(list, 0))

        // the picked contact's place goes back
        pickRow(list, "Jan Novak")
        waitFor { picker.isFinishing }
        val result = shadowOf(picker)
        val place = AddressPicker.getTrack(result.resultCode, result.resultIntent)!!
        assertEquals(50.0755, place.point.lat, 1e-9)
        assertEquals(14.4378, place.point.lon, 1e-9)
        assertEquals("Jan Novak", place.name)
        assertEquals(10102, AddressPicker.getSource(result.resultCode, result.resultIntent))
    }

    // the main looper run until [done] (the background loading and look-up)
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun rowTitle(list: RecyclerView, position: Int): String {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        return findTexts(row).first()
    }

    // clicks the row of [list] showing [title]
    private fun pickRow(list: RecyclerView, title: String) {
        val position = (0 until list.adapter!!.itemCount).first {
            title in findTexts(list.findViewHolderForAdapterPosition(it)!!.itemView)
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun findTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { findTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    // the window laid out (the lists' rows made)
    private fun layout(decor: View) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    @After
    fun tearDown() {
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        RecentlyUsedLocations().clear()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    companion object {
        private const val ADDRESS = "Karlovo namesti 1, Praha"
    }
}
