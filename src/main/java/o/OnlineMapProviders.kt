package o

/**
 * Sets the countries of the map from a spread array, e.g. `setCountries(*names)`.
 */
fun OnlineMapProvider.setCountries(vararg countries: String) {
    this.setCountries(arrayOf(*countries))
}
