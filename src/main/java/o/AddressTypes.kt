/*
 * Tags an Address with an AddressType, stored by name under the "type" key of its extras, and
 * reads it back.
 */
package o

import android.location.Address
import android.os.Bundle

object AddressTypes {

  fun getAddressType(address: Address): AddressType {
    // Missing extras, a missing key or a blank value give ADDRESS, and so does a name for which
    // the parser returns null.
    if (address.extras?.getString("type", null)?.takeIf { it.isNotBlank() } != null) {
      return NumberParser.parseEnumOrNull(AddressType::class.java, address.extras.getString("type", ""))
        ?: AddressType.ADDRESS
    }
    return AddressType.ADDRESS
  }

  /** Same as [setAddressType]. */
  fun set(address: Address, type: AddressType) = setAddressType(address, type)

  fun setAddressType(address: Address, type: AddressType) {
    if (address.extras == null) {
      address.extras = Bundle()
    }
    address.extras.putString("type", type.name)
  }
}
