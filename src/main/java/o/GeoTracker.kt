package o

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class GeoTracker @JvmOverloads constructor(noise: Double = 1.0) {
  private val filter = KalmanFilter(4, 2)

  /**
   * Sets model transition matrix between the previous state and the current state using time step
   * `dt`
   * @param dt Time step in milliseconds
   */
  private fun setTimeStep(dt: Double) {
    // Converts milliseconds to seconds, so dt 500 gives a step of 0.5 in the transition matrix.
    val ts = dt * 0.001
    // State is (lat, lon, vlat, vlon), so these entries add velocity times step to each position.
    filter.stateTransition().data[0][2] = ts
    filter.stateTransition().data[1][3] = ts
  }

  /**
   * Updates the tracker with latitude and longitude specified in decimal degrees.
   * @param lat Latitude in decimal degrees
   * @param lon Longitude in decimal degrees
   * @param dt Time step in milliseconds
   */
  fun update(lat: Double, lon: Double, dt: Double) {
    setTimeStep(dt)
    // Inputs are scaled by 1000 to match the state units; latitude 48.1 is stored as 48100.
    filter.measurement().setAll(lat * 1000, lon * 1000)
    filter.update()
  }

  /**
   * Returns the position array (latitude, longitude). Latitude and longitude are in decimal
   * degrees.
   * @return An array containing latitude and longitude in decimal degrees.
   */
  fun position(): DoubleArray {
    // Undoes the ×1000 scaling applied in update, so 48100 returns 48.1.
    return doubleArrayOf(filter.state().data[0][0] / 1000.0, filter.state().data[1][0] / 1000.0)
  }

  /**
   * Returns velocity array (vlat, vlon).
   * @return A velocity array (vlat, vlon).
   */
  fun velocity(): DoubleArray {
    return doubleArrayOf(filter.state().data[2][0] / 1000000.0, filter.state().data[3][0] / 1000000.0)
  }

  /** Computes a bearing in degrees from the current position and velocity. */
  fun bearing(): Double {
    val pos = position()
    val vel = velocity()

    pos[0] = Math.toRadians(pos[0])
    pos[1] = Math.toRadians(pos[1])
    vel[0] = Math.toRadians(vel[0])
    vel[1] = Math.toRadians(vel[1])

    val dLat = pos[0] - vel[0]
    val y = sin(vel[1]) * cos(pos[0])
    val x = cos(dLat) * sin(pos[0]) - sin(dLat) * cos(pos[0]) * cos(vel[1])
    return Math.toDegrees(atan2(y, x))
  }

  /**
   * Computes a distance in meters from the current position and velocity.
   * @param dt Altitude in meters added to the earth radius
   * @return Distance in meters */
  fun distance(dt: Float): Float {
    val pos = position()
    val vel = velocity()

    pos[0] = Math.toRadians(pos[0])
    pos[1] = Math.toRadians(pos[1])
    vel[0] = Math.toRadians(vel[0])
    vel[1] = Math.toRadians(vel[1])

    val dLat = pos[0] - vel[0]
    val dLon = vel[1]
    val a = sin(vel[0] / 2) * sin(vel[0] / 2) +
        cos(dLat) * cos(pos[0]) *
            sin(dLon / 2) * sin(dLon / 2)
    // Scaling both arguments by the same positive factor leaves atan2 unchanged.
    val c = 2 * atan2(sqrt(a) * 1000, sqrt(1-a) * 1000)
    val R = 6371009.0 /* radius of the earth in meters */
    // dt is an altitude, so the arc is measured on a sphere of radius R + dt.
    val d = R + dt
    val s = c * d
    return s.toFloat()
  }

  /**
   * Speed in m/s: the distance the filtered velocity covers in one second, at [altitude] metres.
   */
  fun computeSpeed(altitude: Float): Float = distance(altitude)

  companion object {}

  init {
    filter.stateTransition().setIdentity()
    // Identity plus the step in the velocity columns gives a constant-velocity model; 1 ms applies
    // until the first update.
    setTimeStep(1.0)
    // Only the two position components are observed; velocity is inferred by the filter.
    filter.measurementMatrix().setAll(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0)
    // Low position noise and unit velocity noise let velocity absorb changes in motion.
    filter.processNoise().setAll(1e-6, 0.0, 0.0, 0.0, 0.0, 1e-6, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0)
    // A larger noise value trusts measurements less and smooths the track more.
    filter.measurementNoise().setAll(noise * 1e-6, 0.0, 0.0, noise * 1e-6)
    filter.state().setAll(0.0, 0.0, 0.0, 0.0)
    filter.covariance().setIdentity()
    // A huge initial uncertainty makes the first measurement dominate the zero initial state.
    filter.covariance().scale(1e12)
  }
}
