package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.EditCoordinatesActivity
import app.Logger4
import app.ProjectionDialog
import com.dradenia.locus.addon.contacts.lib.AndroidContact
import com.dradenia.locus.core.R
import com.dradenia.locus.features.locationPicker.dialogs.ContactsListDialog
import com.dradenia.locus.features.locationPicker.pickLocation.GetLocationNewPage

/**
 * The location picker: it answers the address picker's request ([AddressPicker.ACTION], the
 * request's extras of [AddressPickerData]) with the list of location sources ([Location]) on its
 * page ([GetLocationNewPage]). A picked source gives a place, which goes back to the caller as
 * the result: its point, name and source ([AddressPickerData.EXTRA_POINT], [AddressPickerData.EXTRA_NAME],
 * [AddressPickerData.EXTRA_SOURCE]).
 */
class LocationPickerActivity : BaseActivity() {

    private lateinit var params: LocationPicker.Params

    // source of another app whose answer is awaited
    private var pendingSource = 0

    /** The request of the source served now (the clipboard's dialog): its code is the source's, 0 while none. */
    var request = AddressPickerData.AddressRequest(0)
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = LocationPicker.Params(intent.getIntArrayExtra(LocationPicker.EXTRA_EXCLUDED_SOURCES) ?: IntArray(0))
        setContentView(FrameLayout(this).apply { id = R.id.main_content })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_content, GetLocationNewPage())
                .commitNow()

            // the request may name the source to pick at once (as the coordinates)
            val action = intent.getIntExtra(AddressPickerData.EXTRA_ACTION, 0)
            if (action != 0) {
                Location.loadSources().firstOrNull { it.id == action.toLong() }?.let { pickItem(it) }
            }
        }
    }

    /** What the picker offers. */
    fun getPickerParams(): LocationPicker.Params = params

    /**
     * The user picked the location source [item]: a stored place answers at once, as do the
     * current location and the map's centre; the coordinates editor and other apps' sources are
     * asked first.
     */
    fun pickItem(item: SpinnerItem) {
        val source = item.id.toInt()
        val tag = item.tag
        val track = (tag as? SourceData)?.track
        when {
            track != null -> answer(track.location, (tag as SourceData).name, source)
            tag is Intent -> {
                pendingSource = source
                startActivityForResult(Intent(tag), REQUEST_SOURCE)
            }
            source == 10104 -> {
                val loc = LocationProvider.lastLocation()
                if (loc == null) {
                    Toasts.show(R.string.no_location)
                } else {
                    answer(TrackPoint(loc), item.getTextPrim().toString(), source)
                }
            }
            source == 10105 -> answer(TrackPoint(MapControl.getCenter()), item.getTextPrim().toString(), source)
            source == 10103 -> EditCoordinatesActivity.start(this, REQUEST_COORDINATES,
                getString(R.string.ok), requestedPoint())
            source == 10111 -> ProjectionDialog.startForResult(this, REQUEST_PROJECTION,
                intent.getIntExtra(AddressPickerData.EXTRA_SOURCE, 0), requestedPoint(),
                intent.getCharSequenceExtra(AddressPickerData.EXTRA_NAME) ?: "")
            // the search screen, on the first of the search types (the online address search), as the
            // left-out type selection falls back to; the found place comes back (SearchHost.onResultSelected)
            source == 10101 -> startActivityForResult(Intent(this, SearchActivity::class.java)
                .putExtra("type", SearchActivity.TYPE_ADDRESS_ONLINE), REQUEST_SEARCH)
            source == 10102 -> ContactsListDialog().show(supportFragmentManager, "DIALOG_TAG_CONTACTS")
            source == 10113 -> {
                request = AddressPickerData.AddressRequest(source)
                PointEditDialog().show(supportFragmentManager, "PointEditDialog")
            }
            else -> Logger4.w("LocationPickerActivity", "pickItem($source), source not available")
        }
    }

    // the point the request starts at, null if none
    private fun requestedPoint(): TrackPoint? {
        val bytes = intent.getByteArrayExtra(AddressPickerData.EXTRA_POINT) ?: return null
        return TrackPoint().also { it.readFromBytes(bytes) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_COORDINATES -> EditCoordinatesActivity.parseResult(data)?.let {
                answer(TrackPoint(it.location), it.name, 10103)
            }
            REQUEST_PROJECTION -> ProjectionDialog.parseResult(data)?.let {
                answer(TrackPoint(it.location), it.name, 10111)
            }
            REQUEST_SEARCH -> if (data.hasExtra(SearchHost.EXTRA_LATITUDE) && data.hasExtra(SearchHost.EXTRA_LONGITUDE)) {
                answer(TrackPoint(data.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0),
                    data.getDoubleExtra(SearchHost.EXTRA_LONGITUDE, 0.0)),
                    data.getStringExtra(SearchHost.EXTRA_NAME) ?: "", 10101)
            }
            REQUEST_SOURCE -> PointIntents.getLocation(data, "INTENT_EXTRA_LOCATION")?.let {
                answer(TrackPoint(it), data.getStringExtra("INTENT_EXTRA_NAME") ?: "", pendingSource)
            }
        }
    }

    /** The point [point] of the source [source] (a source's dialog) goes back to the caller, named as the source. */
    fun returnPoint(point: TrackPoint, source: Int) {
        answer(point, Location.getSourceName(source.toLong()), source)
    }

    // address of the contact picked in the contacts' dialog, to be looked up
    private var contactAddress: String? = null

    /** The contacts' dialog picked a contact of the address [address]; [search] looks the address up. */
    fun onContactSelected(address: String, search: Boolean) {
        contactAddress = if (search) address else null
    }

    /**
     * The contact [contact] was picked in the contacts' dialog: its address (given by
     * [onContactSelected]) is looked up by the geocoder and its place goes back as the contact's.
     */
    fun onContactPicked(contact: AndroidContact) {
        val address = contactAddress ?: return
        var found: android.location.Address? = null
        TaskRunner(object : TaskCallback {
            override fun doInBackground(task: TaskRunner) {
                found = GeocoderManager.geocodeFirst(address)
            }

            override fun onFinished() {
                val place = found
                if (place == null) {
                    Toasts.show(R.string.nothing_found)
                } else {
                    answer(TrackPoint(place.latitude, place.longitude), contact.name, 10102)
                }
            }
        }).execute()
    }

    /** A source's dialog run at once (the request's "EXTRA_AUTORUN") was left without a place: the picker closes. */
    fun runAutoRun() {
        finish()
    }

    /** The served source gave no point: the picker waits for a source again. */
    fun reset() {
        request = AddressPickerData.AddressRequest(0)
    }

    // the picked place goes back to the caller; it is kept among the recently used locations
    // (which keep the places of some sources only)
    private fun answer(point: TrackPoint, name: String, source: Int) {
        RecentlyUsedLocations().apply {
            add(source, ProfileRecord(name, point))
            save()
        }
        setResult(Activity.RESULT_OK, Intent()
            .putExtra(AddressPickerData.EXTRA_POINT, point.getAsBytes())
            .putExtra(AddressPickerData.EXTRA_NAME, name)
            .putExtra(AddressPickerData.EXTRA_SOURCE, source))
        finish()
    }

    companion object {
        private const val REQUEST_SOURCE = 1
        private const val REQUEST_COORDINATES = 2
        private const val REQUEST_PROJECTION = 3
        private const val REQUEST_SEARCH = 4
    }
}
