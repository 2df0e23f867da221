/*
 * Shows a coordinate pair as two decimal numbers, each with an icon label and a degree sign. It
 * reads the pair back by parsing the shown text.
 */
package app

import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R

class DecimalDegreesView : CoordinatesView() {
    /**
     * Rewrites all labels, values and degree signs on every call. When announceCoordinates is
     * true, only the latitude field goes to Announcer.
     */
    override fun setCoordinates(lat: Double, lon: Double, announceCoordinates: Boolean) {
        val coordinates = Geometry2.LatLon(lat, lon)
        val latLabel = latitudeLabel()
        
        val builder = SpannableStringBuilder()
        IconSpans.appendIcon(builder, R.drawable.ic_symbol_latitude, 1)
        builder.append("  ")
        latLabel.text = builder
        
        val lonLabel = longitudeLabel()
        
        val builder2 = SpannableStringBuilder()
        IconSpans.appendIcon(builder2, R.drawable.ic_symbol_longitude, 1)
        builder2.append("  ")
        lonLabel.text = builder2
        
        // Latitude and longitude calls differ only in the second argument to
        // DisplayFormatter.format.
        setValue(latitudeValue(), DisplayFormatter.format(coordinates.lat, 2, 6), 0)
        setValue(longitudeValue(), DisplayFormatter.format(coordinates.lon, 3, 6), 0)
        
        latitudeDegree().text = "\u00b0"
        longitudeDegree().text = "\u00b0"
        
        if (announceCoordinates) {
            Announcer.announce(latitudeValue())
        }
    }

    /**
     * Parses the text now in the value fields, so it returns the last displayed values at their
     * formatted precision rather than the doubles originally passed in.
     */
    override fun getCoordinates(): Geometry2.LatLon {
        val lonStr = longitudeValue().text.toString()
        val latStr = latitudeValue().text.toString()
        return Geometry2.LatLon(
            NumberParser.parseDouble(latStr),
            NumberParser.parseDouble(lonStr)
        )
    }
}
