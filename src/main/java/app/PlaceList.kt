/*
 * Holds a list of Place values in a private, reassignable property.
 */
package app

class PlaceList(
    private var places: List<Place>
)
