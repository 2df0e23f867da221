/*
 * Copies time, fix quality and, when available, coordinates from a parsed GGA sentence into a new
 * Location2 whose source ends as "gps".
 */
package o

/**
 * Builds a GPS [Location2] from a parsed sentence
 */
fun toLocation(sentence: NmeaGgaSentence): Location2 {
    val location = Location2()
    location.source = sentence.talker()
    location.source = "gps"
    location.time = sentence.time()
    location.fixQuality = sentence.fixQuality()
    // Longitude is copied only together with a valid latitude, so a lone longitude never reaches
    // the location.
    if (sentence.latitude().isValid()) {
        location.latitude = sentence.latitude()
        if (sentence.longitude().isPresent()) location.longitude = sentence.longitude()
    }
    return location
}
