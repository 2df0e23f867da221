package o

import android.location.Address
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Bing address source of the search (`BingGeocoder`, chosen as geocoding source 2 by
 * `GeocoderManager`): its Locations requests (the point as "latitude,longitude" in the path, the
 * text as the locality with the number of results) and its answers as the REST API's spec gives
 * them (a point's coordinates latitude first, the address parts in the address's fields, the
 * locations of every resource set, an answer without locations giving none).
 */
@RunWith(RobolectricTestRunner::class)
class BingLocationAnswerRulesTest {

    private fun parse(body: String) = ArrayList<Address>().also { BingGeocoder().parse(body, it) }

    private fun location(lat: Double, lon: Double, address: String) =
        """{"point": {"type": "Point", "coordinates": [$lat, $lon]}, "address": $address}"""

    @Test
    fun requestsNameThePointLatitudeFirstAndTheText() {
        val reverse = BingGeocoder().reverse(47.64054, -122.12934)!!
        assertEquals("47.64054,-122.12934", reverse.pathSegments.last())
        assertEquals("json", reverse.queryParameter("o"))

        val forward = BingGeocoder().forwardUrl("Main Street & 5th", null, 7)!!
        assertEquals("Main Street & 5th", forward.queryParameter("locality"))
        assertEquals("7", forward.queryParameter("maxResults"))
    }

    @Test
    fun locationReadsLatitudeFirstAndItsAddressParts() {
        val body = """{"resourceSets": [{"estimatedTotal": 1, "resources": [${location(47.64054, -122.12934,
            """{"addressLine": "1 Microsoft Way", "adminDistrict": "WA", "adminDistrict2": "King County",
                "countryRegion": "United States", "locality": "Redmond", "postalCode": "98052"}""")}]}]}"""
        val a = parse(body).single()
        assertEquals(47.64054, a.latitude, 1e-9)
        assertEquals(-122.12934, a.longitude, 1e-9)
        assertEquals("1 Microsoft Way", a.getAddressLine(0))
        assertEquals("WA", a.adminArea)
        assertEquals("King County", a.subAdminArea)
        assertEquals("United States", a.countryName)
        assertEquals("Redmond", a.locality)
        assertEquals("98052", a.postalCode)
    }

    @Test
    fun everyResourceSetIsReadAndMissingPartsStayUnset() {
        val body = """{"resourceSets": [
            {"estimatedTotal": 2, "resources": [${location(50.08, 14.42, """{"locality": "Praha"}""")},
                ${location(49.19, 16.61, """{"locality": "Brno"}""")}]},
            {"estimatedTotal": 1, "resources": [${location(-33.87, 151.21, """{"countryRegion": "Australia"}""")}]}]}"""
        val found = parse(body)
        assertEquals(listOf(50.08, 49.19, -33.87), found.map { it.latitude })
        assertEquals(151.21, found[2].longitude, 1e-9)
        assertEquals(null, found[2].locality)
        assertFalse(found[0].maxAddressLineIndex >= 0)
    }

    @Test
    fun estimatedTotalAboveTheLocationsGivenReadsTheLocationsGiven() {
        val body = """{"resourceSets": [{"estimatedTotal": 5, "resources": [${location(50.08, 14.42, """{"locality": "Praha"}""")}]}]}"""
        assertEquals(listOf("Praha"), parse(body).map { it.locality })
    }

    @Test
    fun answerWithoutLocationsGivesNone() {
        assertTrue(parse("""{"resourceSets": [{"estimatedTotal": 0, "resources": []}]}""").isEmpty())
        assertTrue(parse("""{"resourceSets": []}""").isEmpty())
        assertThrows(JSONException::class.java) { parse("""{"statusCode": 401}""") }
    }
}
