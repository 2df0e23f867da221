/*
 * Kinds of place a geocoded address can be tagged with.
 */
package o

enum class AddressType {
  ADDRESS, AREA, PLACE_CITY, PLACE_HAMLET, PLACE_TOWN, ROAD
}
