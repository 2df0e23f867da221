/*
 * Compares two results by the straight-line distance of each one's Address from a single stored
 * location, so sorting with it puts nearer results first.
 */
package o

import android.location.Address

// Orders search results by their distance from the given location
internal class AddressComparator(private val location: Location2) :
  Function2<EventBusException, EventBusException, Int> {
  override operator fun invoke(first: EventBusException, second: EventBusException): Int {
    // The cast throws if address() returns anything other than an Address, and the same holds for
    // the second result.
    val address = first.address() as Address

    // Geodesy.distance takes longitude before latitude here, unlike GeoDistance.compute.
    val distance =
      Geodesy.distance(location.longitude(), location.latitude(),
        address.longitude, address.latitude)

    val address1 = second.address() as Address

    val distance1 =
      Geodesy.distance(location.longitude(), location.latitude(),
        address1.longitude, address1.latitude)

    return distance.compareTo(distance1)
  }
}
