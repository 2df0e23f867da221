package o

/**
 * Listener of the satellites' sky plot ([Satellite2DView]): the plot was tapped. Its companion
 * gives the satellites the GNSS screen last received, which the plot draws.
 */
interface SatelliteController {

    fun onSelected()

    companion object {
        @JvmStatic
        fun getSatellites(): List<GnssSatellite> = SatellitesFragment.getSatellites()
    }
}
