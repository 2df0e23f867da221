package o

import android.location.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How the online address sources of the search (GeocoderManager's geocoders over HttpGeocoder)
 * read a service's answer: the answer's status decides (a Google answer without results, a
 * postcodes.io answer of another status give no address), the postcode source is asked only for a
 * text in the form of a UK postcode, Google's address parts are joined into the address lines
 * (street with its numbers joined by "/", the town parts after each other), and the type of a
 * GraphHopper hit comes from its OSM key and value; a GraphHopper answer without hits is refused.
 */
@RunWith(RobolectricTestRunner::class)
class GeocoderAnswersTest {

    private fun parse(geocoder: HttpGeocoder, body: String) = ArrayList<Address>().also { geocoder.parse(body, it) }

    @Test
    fun googleAnswerStatusDecides() {
        val result = """{"lat": 51.38, "lng": -2.36}"""
        val body = { status: String ->
            """{"status": "$status", "results": [{"geometry": {"location": $result}}]}"""
        }
        assertTrue(parse(GoogleGeocoder(), body("ZERO_RESULTS")).isEmpty())
        assertTrue(parse(GoogleGeocoder(), body("OVER_QUERY_LIMIT")).isEmpty())
        val found = parse(GoogleGeocoder(), body("ok"))
        assertEquals(1, found.size)
        assertEquals(51.38, found[0].latitude, 1e-9)
        assertEquals(-2.36, found[0].longitude, 1e-9)
    }

    @Test
    fun googleAddressPartsJoinedIntoLines() {
        val body = """{"status": "OK", "results": [{"address_components": [
            {"long_name": "12", "types": ["street_number"]},
            {"long_name": "3", "types": ["subpremise"]},
            {"long_name": "Milsom Street", "types": ["route"]},
            {"long_name": "Old Town", "types": ["sublocality_level_1"]},
            {"long_name": "Bath", "types": ["postal_town"]},
            {"long_name": "Bath", "types": ["locality"]},
            {"long_name": "BA1 1BZ", "types": ["postal_code"]},
            {"long_name": "United Kingdom", "types": ["country"]}],
            "geometry": {"location": {"lat": 51.3837, "lng": -2.3612}}}]}"""
        val a = parse(GoogleGeocoder(), body).single()
        assertEquals("Milsom Street 12/3", a.getAddressLine(0))
        assertEquals("Old Town, Bath", a.getAddressLine(1))
        assertEquals("Bath", a.locality)
        assertEquals("BA1 1BZ", a.postalCode)
        assertEquals("United Kingdom", a.countryName)
        assertEquals(51.3837, a.latitude, 1e-9)
    }

    @Test
    fun postcodeSourceOnlyForUkPostcodeAndItsStatus() {
        val geocoder = PostcodeGeocoder()
        val url = geocoder.forwardUrl("SW1A 1AA", null, 5)
        assertNotNull(url)
        assertEquals("SW1A 1AA", url!!.pathSegments.last())
        assertNull(geocoder.forwardUrl("sw1a 1aa", null, 5))
        assertNull(geocoder.forwardUrl("SW1A1AA", null, 5))
        assertNull(geocoder.forwardUrl("Prague", null, 5))
        assertNull(geocoder.reverse(51.5, -0.14))

        val result = """"result": {"postcode": "SW1A 1AA", "latitude": 51.501, "longitude": -0.1416, "country": "England",
            "admin_ward": "St James's", "primary_care_trust": "Westminster"}"""
        assertTrue(parse(geocoder, """{"status": 404, $result}""").isEmpty())
        assertTrue(parse(geocoder, """{"status": 200}""").isEmpty())
        val found = parse(geocoder, """{"status": 200, $result}""").single()
        assertEquals("SW1A 1AA", found.postalCode)
        assertEquals("England", found.countryName)
        assertEquals("St James's", found.locality)
        assertEquals(51.501, found.latitude, 1e-9)
    }

    @Test
    fun graphHopperHitTypeFromOsmKeyAndValue() {
        val hit = { name: String, key: String, value: String ->
            """{"name": "$name", "osm_key": "$key", "osm_value": "$value", "point": {"lat": 50.1, "lng": 14.4}}"""
        }
        val found = parse(GraphHopperGeocoder(), """{"hits": [${hit("Praha", "place", "city")},
            ${hit("Lhota", "place", "hamlet")}, ${hit("Vinohradská", "highway", "primary")},
            ${hit("Šárka", "boundary", "protected_area")}, ${hit("Stromovka", "leisure", "park")}]}""")
        assertEquals(listOf("Praha", "Lhota", "Vinohradská", "Šárka", "Stromovka"), found.map { it.featureName })
        assertEquals(listOf(AddressType.PLACE_CITY, AddressType.PLACE_HAMLET, AddressType.ROAD, AddressType.AREA,
            AddressType.ADDRESS), found.map { AddressTypes.getAddressType(it) })
        assertEquals(50.1, found[0].latitude, 1e-9)

        assertThrows(Exception::class.java) { parse(GraphHopperGeocoder(), """{"message": "Wrong key"}""") }
    }
}
