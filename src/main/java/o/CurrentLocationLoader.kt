/*
 * Fills a LocationChooser with the device's current position, either at once from the last known
 * location or later from GPS updates. start asks LocationTracker for the last location and applies
 * it straight away if there is one; otherwise the loader registers itself with GpsSourceManager
 * and waits in onLocationChanged. The first valid update with enough fix quality unregisters the
 * loader before being applied, so the chooser is filled only once.
 */
package o

import com.dradenia.locus.core.R
import app.Logger4

class CurrentLocationLoader(
        val valueToKey: LocationChooser,
        private val mGps: LocationTarget) : BackgroundTask {

    fun start() {
        // try to load current location
        val loc = LocationTracker.getLastLocation(true, 2)
        // A null result means no last location is known, and only then does the loader wait for
        // GPS.
        if (loc != null) {
            applyLocation(loc)
            return
        }

        // no location, register for location updates
        GpsSourceManager.register(this)
    }

    fun stop() {
        GpsSourceManager.unregister(this)
    }

    private fun applyLocation(loc: Location2) {
        // update info about current location
        for (i in 0 until valueToKey.itemCount()) {
            // Every entry with id 10104 is replaced by a GPS-labelled LocationItem with id 10103
            // holding loc; the loop does not stop at the first match.
            if (valueToKey.itemAt(i).id == 10104) {
                val gpsValue = ResourceTexts.getString(R.string.gps)
                val gpsLocation = LocationItem(10103, gpsValue, loc)
                valueToKey.setItem(i, gpsLocation)
            }
        }

        // refresh items
        valueToKey.setLocation(loc.getLocation())
        valueToKey.setMode(5)

        // update source
        SourceUpdater.update(valueToKey, mGps)
    }

    override val type
        get() = BackgroundTask.Type.BACKGROUND_FORCE

    override fun onLocationChanged(newLocation: Location2) {
        // An update failing either check is only logged and the loader stays registered, so it
        // keeps waiting for a later fix.
        if (LocationUtils.isValid(newLocation) && GpsSourceManager.fixQuality() >= 2) {
            // stop GPS and calculate provided location
            stop()
            applyLocation(newLocation)
        } else {
            Logger4.d("onLocationChanged(), not yet valid GPS location")
        }
    }
}
