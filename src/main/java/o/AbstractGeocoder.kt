/*
 * Wraps a geocoding backend: subclasses implement the two doGet methods, and the public entry
 * points call them. Results are appended to the caller's list, and any exception becomes a warning
 * log instead of a throw. Reverse lookups first bring the longitude into range, and getBounds or
 * toRoutePoints build a search box around a location.
 */
package o

import android.location.Address
import java.io.IOException
import app.Logger4

abstract class AbstractGeocoder {
  fun getFromLocation(lat: Double, lon: Double, results: MutableList<Address>) {
    var lon = lon
    // The longitude is wrapped by 360 degrees once, so -190 becomes 170 and 200 becomes -160.
    if (lon < -180) lon += 360.0
    else if (lon > 180) lon -= 360.0
    try {
      doGetFromLocation(lat, lon, results)
    } catch (e: Exception) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(
          e, LogFormatter.format(logger, null), "getFromLocation($lat, $lon), getting address from lat, lon"
        )
      }
    }
  }

  fun getFromLocationName(query: String, maxResults: Int, boundary: Location2?, results: MutableList<Address>) {
    try {
      doGetFromLocationName(query, maxResults, boundary, results)
    } catch (e: Exception) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(
          e, LogFormatter.format(logger, null), "getFromLocationName($query, $maxResults), getting address from name"
        )
      }
    }
  }

  @Throws(IOException::class)
  abstract fun doGetFromLocationName(
    query: String, maxResults: Int, boundary: Location2?, results: MutableList<Address>
  )

  @Throws(IOException::class)
  abstract fun doGetFromLocation(lat: Double, lon: Double, results: MutableList<Address>)

  protected fun toRoutePoints(location: Location2): Array<Coordinate?> =
    getBounds(location).map { Coordinate(it.lon, it.lat) }.toTypedArray()

  /**
   * Corners of the box 100 km around [location], counter-clockwise from the south-west one:
   * 0 south-west, 1 south-east, 2 north-east, 3 north-west.
   */
  protected fun getBounds(location: Location2): Array<Location2> {
    // Half-side in degrees of latitude: 100 km over about 111.32 km per degree, roughly 0.898.
    val dLat = 100_000.0 / 111_320.0
    // A degree of longitude shrinks with cos(lat), so the offset widens, to about 1.796 at
    // latitude 60; the 0.01 floor keeps it finite near the poles.
    val dLon = dLat / Math.max(Math.cos(Math.toRadians(location.lat)), 0.01)
    return arrayOf(
      Location2(location.lat - dLat, location.lon - dLon),
      Location2(location.lat - dLat, location.lon + dLon),
      Location2(location.lat + dLat, location.lon + dLon),
      Location2(location.lat + dLat, location.lon - dLon)
    )
  }

  /** Adds the places found for [query] to [addresses] (same as [getFromLocationName]). */
  fun geocode(query: String, maxResults: Int, around: Location2?, addresses: MutableList<Address>) =
    getFromLocationName(query, maxResults, around, addresses)

  /** Adds the addresses found at [latitude], [longitude] to [addresses] (same as [getFromLocation]). */
  fun geocodeReverse(longitude: Double, latitude: Double, addresses: MutableList<Address>) =
    getFromLocation(latitude, longitude, addresses)
}
