package o

import android.content.Context
import android.location.Location

/**
 * Interface for reading location points from one source to another.
 * @param mapContent source of map data
 */
class LocationForwarder(private val mapContent: MapContent) : GnssLocationListener() {

    // common session callbacks
    private var sessionCallbacks: SessionCallbacks? = null

    override val sourceMode = GnssSourceMode.UNDEFINED

    override fun onStart(context: Context): Boolean {
        sessionCallbacks = object: SessionCallbacks {

            // Every location from mapContent is forwarded. justCentering is ignored.
            override fun onNewLocation(loc: Location, justCentering: Boolean) {
                forwardLocation(loc)
            }

            override fun onStateChanged(enabled: Boolean) {}

            override fun onStarted() {}

            override fun onPaused() {}

            override fun onStopped() {}

            override fun onTrackingChanged(active: Boolean) {}

            override fun onFixChanged(fixed: Boolean, notify: Boolean) {}
        }.also {
            mapContent.addListener(it)
        }
        return true
    }

    override fun onStop() {
        sessionCallbacks?.run {
            // Removing the listener stops any further forwarding after stop.
            mapContent.removeListener(this)
        }
    }

    fun forwardLocation(loc: Location){
        // Works on a copy, so the instance passed to other mapContent listeners keeps its own
        // provider and accuracy.
        Location(loc).apply {
            setProvider("")

            // Accuracy is replaced only when Dimensions.accuracy is positive. Otherwise the copied
            // value stays.
            if (Dimensions.accuracy > 0.0f) {
                setAccuracy(Dimensions.accuracy)
            }

            notifyLocation(this)
        }
    }
}

/** Registers session [callbacks] with the map's session (see [SessionCallbacksList]). */
private fun MapContent.addListener(callbacks: SessionCallbacks) = SessionCallbacksList.register(callbacks)

/** Removes session [callbacks] registered by [addListener]. */
private fun MapContent.removeListener(callbacks: SessionCallbacks) = SessionCallbacksList.unregister(callbacks)
