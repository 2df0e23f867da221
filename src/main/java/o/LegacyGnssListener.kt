package o

import android.annotation.SuppressLint
import android.location.GpsStatus
import android.location.LocationManager

/**
 * GNSS listener based on legacy [GpsStatus] events.
 *
 * @param listener location and satellite events listener for passing events outside
 */
@SuppressLint("MissingPermission")
class LegacyGnssListener(

    listener: GnssLocationListener

) : GnssListener(listener), GpsStatus.Listener {

    /**
     * Last GPS status object. This variable is used in case of legacy
     * GPS satellite events processing.
     */
    private var gpsStatus: GpsStatus? = null

    /**
     * Original location manager access.
     */
    private var locationManager: LocationManager? = null

    override fun register(locationManager: LocationManager) {
        // The manager is stored before the listener is added, so a callback fired right away
        // passes the null check in onGpsStatusChanged.
        this.locationManager = locationManager
        locationManager.addGpsStatusListener(this)
    }

    override fun unregister(locationManager: LocationManager) {
        // The manager is cleared first, so any event still delivered during or after removal is
        // ignored by the null check below.
        this.locationManager = null
        locationManager.removeGpsStatusListener(this)
    }

    /**
     * Handle notified GPS status event.
     * @param event GPS status type/event that was notified
     */
    override fun onGpsStatusChanged(event: Int) {
        locationManager?.let { lm ->
            // update GPS status object
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                // The first call passes null to get a new status object. Later calls pass the
                // existing one so getGpsStatus refills it instead of allocating.
                gpsStatus = if (gpsStatus == null) {
                    lm.getGpsStatus(null)
                } else {
                    lm.getGpsStatus(gpsStatus)
                }
            }

            // prepare empty list
            val sats = ArrayList<Satellite>()

            // actual decoding is for specific cases only
            when (event) {
                // Start and stop publish an empty list, which clears previously reported
                // satellites.
                GpsStatus.GPS_EVENT_STARTED, GpsStatus.GPS_EVENT_STOPPED -> {
                    locationListener.onSatellitesUpdated(sats)
                }
                GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                    // Other event types, such as first fix, publish nothing. This block also
                    // publishes nothing while no status object is available.
                    gpsStatus?.let { status ->
                        // get all satellites
                        status.satellites.forEach { gps ->
                            val sat = Satellite(gps.prn).apply {
                                azimuth = gps.azimuth
                                elevation = gps.elevation
                                // The legacy API reports one SNR per satellite, so each satellite
                                // gets a single signal with frequency left at 0.
                                addSignal(GnssSatellite.Signal(snr = gps.snr))
                                isUsedInFix = gps.usedInFix()
                            }

                            // add satellite to list
                            sats.add(sat)
                        }
                        // A new list is built on every status event, so earlier lists handed out
                        // are not modified.
                        locationListener.onSatellitesUpdated(sats)
                    }
                }
            }
        }
    }
}
