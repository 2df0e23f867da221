package o

import android.Manifest
import android.content.Context
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.location.GnssStatus as SystemGnssStatus

/**
 * How the satellites of the system's GNSS status become the program's satellites
 * (`GnssListener.create` registered on the location manager, as `GpsTrackerBase.initialize` does,
 * through `GnssStatusListener` into `GpsSourceManager.updateSatellites`): each constellation gets
 * its own number range, the signals of one satellite make one satellite used if any signal is,
 * the counts of used and seen satellites follow each status, a stop clears them and a status after
 * unregistering changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
class GnssSatelliteStatusRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var listener: GnssListener
    private var received: List<Satellite> = emptyList()
    private val task = object : BackgroundTask {
        override fun onLocationChanged(l: Location2) {}
        override fun onSatellites(satellitesSeen: Int, satellites: List<Satellite>) {
            received = satellites
        }
    }

    @Before
    fun setUp() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        listener = GnssListener.create(PassiveLocationTracker())
        listener.register(lm)
        GpsSourceManager.addListener(task)
    }

    @After
    fun tearDown() {
        GpsSourceManager.removeListener(task)
        listener.unregister(lm)
        GpsSourceManager.updateSatellites(emptyList())
        ShadowLooper.idleMainLooper()
    }

    private fun status(vararg sats: Sat): SystemGnssStatus {
        val b = SystemGnssStatus.Builder()
        for (s in sats) {
            b.addSatellite(s.constellation, s.svid, s.cn0, 30f, 120f, true, true, s.used,
                    false, 0f, false, 0f)
        }
        return b.build()
    }

    private class Sat(val constellation: Int, val svid: Int, val cn0: Float, val used: Boolean)

    private fun send(status: SystemGnssStatus) {
        shadowOf(lm).simulateGnssStatus(status)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun eachConstellationTakesItsOwnNumberRange() {
        send(status(
                Sat(SystemGnssStatus.CONSTELLATION_GALILEO, 5, 30f, false),
                Sat(SystemGnssStatus.CONSTELLATION_GLONASS, 5, 31f, true),
                Sat(SystemGnssStatus.CONSTELLATION_BEIDOU, 5, 32f, false),
                Sat(SystemGnssStatus.CONSTELLATION_GPS, 5, 33f, true)))

        // GPS as it is, GLONASS + 64, BeiDou + 200, Galileo + 300; listed by that number
        assertEquals(listOf(5, 69, 205, 305), received.map { it.prn })
        assertEquals(listOf(SnrTracker.SatelliteSystem.NAVSTAR, SnrTracker.SatelliteSystem.GLONASS,
                SnrTracker.SatelliteSystem.BEIDOU, SnrTracker.SatelliteSystem.GALILEO),
                received.map { it.constellation })
        assertEquals(listOf(33f, 31f, 32f, 30f), received.map { it.maxSnr })
        val counts = GpsSourceManager.satelliteCounts()
        assertEquals(2, counts.used)
        assertEquals(4, counts.total)
    }

    @Test
    fun theSignalsOfOneSatelliteMakeOneSatelliteUsedIfAnySignalIs() {
        send(status(
                Sat(SystemGnssStatus.CONSTELLATION_GPS, 12, 25f, true),
                Sat(SystemGnssStatus.CONSTELLATION_GPS, 12, 41f, false),
                Sat(SystemGnssStatus.CONSTELLATION_GALILEO, 12, 20f, false),
                Sat(SystemGnssStatus.CONSTELLATION_GALILEO, 12, 22f, true)))

        assertEquals(listOf(12, 312), received.map { it.prn })
        assertEquals(listOf(2, 2), received.map { it.signalCount })
        assertTrue(received.all { it.isUsedInFix })
        // the strongest signal is the satellite's
        assertEquals(listOf(41f, 22f), received.map { it.maxSnr })
        assertEquals(2, GpsSourceManager.satelliteCounts().used)
        assertEquals(2, GpsSourceManager.satelliteCounts().total)
    }

    @Test
    fun aStopClearsTheSatellitesAndAStatusAfterUnregisteringChangesNothing() {
        send(status(Sat(SystemGnssStatus.CONSTELLATION_GPS, 3, 30f, true),
                Sat(SystemGnssStatus.CONSTELLATION_GPS, 4, 30f, false)))
        assertEquals(2, GpsSourceManager.satelliteCounts().total)

        shadowOf(lm).simulateGnssStatusStopped()
        ShadowLooper.idleMainLooper()
        assertEquals(0, GpsSourceManager.satelliteCounts().total)
        assertEquals(0, GpsSourceManager.satelliteCounts().used)
        assertTrue(received.isEmpty())

        listener.unregister(lm)
        send(status(Sat(SystemGnssStatus.CONSTELLATION_GPS, 7, 30f, true)))
        assertEquals(0, GpsSourceManager.satelliteCounts().total)
        assertTrue(received.isEmpty())
    }
}
