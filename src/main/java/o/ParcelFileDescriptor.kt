/*
 * Runs an address search and publishes its progress through addressState, which addresses exposes
 * to observers. searchForAddress checks connectivity, marks the state Loading, then geocodes in a
 * coroutine and hands the raw Address list to updateResults. updateResults converts each Address,
 * gives it a distance label through fillAddress, sorts the results nearest-first with
 * AddressComparator and publishes them as a success. handleResult lets the caller drop a finished
 * search or stop a running one.
 */
package o

import android.location.Address
import android.text.SpannableStringBuilder
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ParcelFileDescriptor : BaseHolder() {

  private val addressState = StateHolder<List<EventBusException>>()
  val addresses: StateHolder<List<EventBusException>>
    get() = addressState

  fun searchForAddress(query: String, useLocale: Boolean) {
    // When offline, the error is set directly and the state never passes through Loading.
    if (!Network.isOnline()) {
      addressState.setError(ErrorResult(10099))
      return
    }

    addressState.setLoading()
    scope().launch {
      MethodScanner.PartMap.logInfo("searchForAddress($query)")
      // A null locale is passed when useLocale is false.
      val locale = if (useLocale) AppContext.settings().locale() else null
      // Requests at most 20 geocoder matches.
      val result = GeocoderManager.search(query, 20, locale)
      updateResults(result)
    }
  }

  // Clears a finished search or cancels a running one; returns whether there was one
  fun handleResult(): Boolean {
    // Only the Loaded and Loading states count as an active search; any other state returns false
    // and leaves the state unchanged.
    if (addressState.getValue() is LoadState.Loaded) {
      addressState.clear()
      return true
    } else if (addressState.getValue() is LoadState.Loading) {
      scope().cancel()
      addressState.clear()
      return true
    }

    return false
  }

  private fun updateResults(addressList: List<Address>) {
    val addresses = mutableListOf<EventBusException>()

    for (address in addressList) {
      // Addresses that AddressConverter cannot convert are dropped, so fewer results than matches
      // can be published.
      val searchAddress = AddressConverter.convert(address) ?: continue
      fillAddress(searchAddress)
      addresses.add(searchAddress)
    }

    // The sort location is read once, while fillAddress reads the last location again for every
    // address.
    val location = GeometryUtils2.lastLocation()
    val comparator = AddressComparator(location)
    addresses.sortWith { o1, o2 -> comparator.invoke(o1, o2) }
    addressState.setSuccess(addresses)
  }

  private fun fillAddress(searchAddress: EventBusException) {
    val location = GeometryUtils2.lastLocation()

    val address = searchAddress.address() as Address

    // GeoDistance.compute writes its two results into this array; both are then passed to
    // GeoPoint, the second narrowed to Float.
    val distance = doubleArrayOf(0.0, 0.0)
    GeoDistance.compute(location.latitude(), location.longitude(),
      address.latitude, address.longitude, distance)
    val builder = SpannableStringBuilder()
    // decimals = 0 formats the label with no fractional digits.
    AddressFormatter.append(builder, GeoPoint(distance[0], distance[1].toFloat()), decimals = 0)
    searchAddress.setText(builder)
  }

  companion object {
    @JvmField
    val SEARCH_RESULT_RECEIVER = StateHolder.SEARCH_RESULT_RECEIVER
  }
}
