package o

import android.location.Address
import android.location.Geocoder
import java.io.File
import app.NetworkUtils as NetworkStatus

/**
 * Holder object for various geocoding methods.
 */
object GeocoderManager {

    const val MAX_RESULTS = 8

    /**
     * Converts address to positions. The query is always tested by the postcode
     * service first and then by the preferred geocoding service.
     *
     * @param query      'String' to search
     * @param maxResults maximal number of results
     * @param around     search around this location
     */
    fun geocode(
            query: String,
            maxResults: Int,
            around: Location2?
    ): List<Address> {
        val preferredService = AppSettings.current.geocodingSource
        return mutableListOf<Address>().also { results ->
            // pre-process search request
            PostcodeGeocoder().geocode(
                query = query,
                maxResults = maxResults,
                around = around,
                addresses = results
            )

            // add results from other services
            when (preferredService) {
                0 -> {
                    // append data from Android geocoder service
                    if (android.location.Geocoder.isPresent()) {
                        AndroidGeocoder().geocode(
                            query = query,
                            maxResults = maxResults,
                            around = around,
                            addresses = results
                        )
                    }

                    // add results from other services
                    if (results.isEmpty()) {
                        GraphHopperGeocoder().geocode(
                            query = query,
                            maxResults = maxResults,
                            around = around,
                            addresses = results
                        )
                    }
                }
                5 -> {
                    MapboxGeocoder().geocode(
                        query = query,
                        maxResults = maxResults,
                        around = around,
                        addresses = results
                    )
                }
                3 -> {
                    GraphHopperGeocoder().geocode(
                        query = query,
                        maxResults = maxResults,
                        around = around,
                        addresses = results
                    )
                }
                4 -> {
                    GoogleGeocoder().geocode(
                        query = query,
                        maxResults = maxResults,
                        around = around,
                        addresses = results
                    )
                }
                2 -> {
                    BingGeocoder().geocode(
                        query = query,
                        maxResults = maxResults,
                        around = around,
                        addresses = results
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Geocode given query with the Android geocoder only, if available.
     */
    fun geocodeFirst(query: String): Address? {
        val results = mutableListOf<Address>()
        if (Geocoder.isPresent()) {
            AndroidGeocoder().geocode(
                query = query,
                maxResults = 1,
                around = null,
                addresses = results
            )
        }
        return results.firstOrNull()
    }

    // OFFLINE GEOCODE
    private var cachedFile: File? = null
    private var cachedSource: MapSourceInfo? = null
    private var cachedArea: String = ""


    /**
     * Object that converts position to address. This method always
     * tries offline service first, if data are available.
     *
     * @param latitude        latitude coordinate
     * @param longitude       longitude coordinate
     */
    fun getAddress(latitude: Double, longitude: Double): GeocodeResult<List<ProfileRecord>> {
        val offlineRes = getAddressOffline(latitude, longitude)
        if (offlineRes !is GeocodeResult.Empty) {
            info("getAddress($latitude, $longitude), offline result: $offlineRes")
            return offlineRes
        }

        // check if network is available
        if (!NetworkStatus.isNetworkAvailable()) {
            info("getAddress($latitude, $longitude), no result, device is offline")
            return GeocodeResult.Empty()
        }

        return reverseGeocodeAll(
            latitude = latitude,
            longitude = longitude
        ).let { list ->
            // convert addresses to records
            if (list.isEmpty()) {
                info("getAddress($latitude, $longitude), no result found")
                GeocodeResult.Empty()
            } else {
                info("getAddress($latitude, $longitude), online: $list")
                GeocodeResult.Success(toRecords(list))
            }
        }

    }

    fun getAddressFirst(
            latitude: Double,
            longitude: Double,
            searchMode: OfflineGeocoder.SearchMode = OfflineGeocoder.SearchMode.BASIC
    ): ProfileRecord? {
        getAddressOffline(latitude, longitude, searchMode).let { list ->
            return if (list is GeocodeResult.Success) {
                list.value.firstOrNull()
            } else {
                null
            }
        }
    }

    /**
     * Offline geocode first result.
     * @param latitude latitude to decode
     * @param longitude longitude to decode
     * @param precission level of precission
     */
    private fun getAddressOffline(
            latitude: Double,
            longitude: Double,
            precission: OfflineGeocoder.SearchMode = OfflineGeocoder.SearchMode.BASIC
    ): GeocodeResult<List<ProfileRecord>> {
        // get map source
        val point = GeometryUtils.toPoint(
            lat = latitude,
            lon = longitude
        )
        var file: File? = null
        var area = ""
        var source: MapSourceInfo? = null
        if (cachedSource != null && GeometryUtils.contains(
                cachedSource!!.environment, point
            )
        ) {
            // use cached data
            file = cachedFile
            area = cachedArea
        } else {
            // find new one file
            for (info in MapManager.getMapInfos()) {
                if (GeometryUtils.contains(
                        info.environment, point
                    )
                ) {
                    source = info
                    break
                }
            }
            if (source != null) {
                file = FileAccess.open(File(source.file))
                area = source.getParameter("areaSec")
            }
        }

        // check if we have some file
        if (!FileUtils.isValidFile(file)) {
            return GeocodeResult.Empty()
        }

        // open offline geocoder
        try {
            cachedSource = source
            cachedFile = file
            cachedArea = area

            val res = OfflineGeocoder.open(file, area)
                .lookup(latitude, longitude, precission) ?: return GeocodeResult.Empty()
            val list = mutableListOf<ProfileRecord>()
            toRecord(res)?.let { list.add(it) }
            return GeocodeResult.Success(list)
        } catch (e: Exception) {
            error(e, "getAddressOfflineAll($latitude, $longitude)")
            cachedSource = null
        }

        return GeocodeResult.Empty()
    }

    /**
     * Reverse geocode address with given data.
     * @param latitude the latitude a point for the search
     * @param longitude the longitude a point for the search
     * @return list of addresses
     */
    private fun reverseGeocodeAll(latitude: Double, longitude: Double): List<Address> {
        val preferredService = AppSettings.current.geocodingSource
        val result = mutableListOf<Address>()

        // check which service to use
        if (preferredService == 0 && Geocoder.isPresent()) {
            // pre-process reverse geocoding
            AndroidGeocoder().geocodeReverse(longitude, latitude, result)
            // add results from other services
            if (result.isEmpty()) {
                GraphHopperGeocoder().geocodeReverse(longitude, latitude, result)
            }
        } else if (preferredService == 2) {
            BingGeocoder().geocodeReverse(longitude, latitude, result)
        } else if (preferredService == 3) {
            GraphHopperGeocoder().geocodeReverse(longitude, latitude, result)
        } else if (preferredService == 4) {
            GoogleGeocoder().geocodeReverse(longitude, latitude, result)
        } else if (preferredService == 5) {
            MapboxGeocoder().geocodeReverse(longitude, latitude, result)
        }

        return result
    }

    /**
     * Convert all given addresses to record representations.
     * @param addresses addresses to convert
     * @return list of converted addresses
     */
    private fun toRecords(addresses: List<Address>): List<ProfileRecord> {
        val result = mutableListOf<ProfileRecord>()
        // test input data
        if (addresses.isEmpty()) {
            // input data does not exists
            return result
        }

        // process functionality
        for (adr in addresses) {
            val rec = AddressConverter.convert(
                adr
            )
            if (rec != null) {
                result.add(rec)
            }
        }

        return result
    }

    /**
     * Record of [address] (see [toRecord]); an address that names no place is named by its
     * address line and town.
     */
    fun create(address: Address): ProfileRecord? = toRecord(address)?.also { record ->
        if (record.name.isEmpty()) {
            record.name = listOfNotNull(address.getAddressLine(0), address.locality)
                .filter { it.isNotEmpty() }.joinToString(", ")
        }
    }

    fun toRecord(address: Address): ProfileRecord? {
        return listOf(address).let { list: List<Address> ->
            toRecords(list).firstOrNull()
        }
    }

    /**
     * Get formatted string value from given record, without bold font.
     */
    fun formatAddress(a: ProfileRecord, mode: Int): String {
        return formatAddress(a, mode, false)
    }

    /**
     * Get formatted string value from given record, with the default line separator.
     */
    fun formatAddressLines(a: ProfileRecord, mode: Int, html: Boolean): String {
        return formatAddress(a, mode, html)
    }

    /**
     * Get formatted string value from given record.
     * @param a given record
     * @param mode the display type of the line
     * @param html flag for main line to have bold font
     * @param separator separator of lines
     */
    fun formatAddress(
            a: ProfileRecord,
            mode: Int,
            html: Boolean,
            separator: String = if (html) "<br />" else "\n"
    ): String {
        // record values are read by their column index
        val res = StringBuilder()
        when (mode) {
            0 -> {
                // append main line
                if (a[50] != null) {
                    if (html) {
                        res.append(String.format("<b>%s</b>", a[50]))
                    } else {
                        res.append(a[50])
                    }
                }
                if (a[51] != null) {
                    // add row separator
                    if (res.isNotEmpty()) {
                        res.append(separator)
                    }

                    res.append(a[51])
                    if (a[53] != null) {
                        res.append(", ")
                        res.append(a[53])
                    }
                }

                if (a[52] != null) {
                    // add row separator
                    if (res.isNotEmpty()) {
                        res.append(separator)
                    }

                    res.append(a[52])
                }

                if (a[54] != null) {
                    if (res.isNotEmpty()) {
                        res.append(separator)
                    }

                    res.append(a[54])
                }
            }
            1 -> {
                if (a[52] != null) {
                    res.append(a[52])
                } else if (a[51] != null) {
                    res.append(a[51])
                }
            }
            2 -> {
                if (a[51] != null) {
                    res.append(a[51])
                } else if (a[52] != null) {
                    res.append(a[52])
                }
            }
            3 -> {
                if (a[50] != null) {
                    res.append(a[50])
                }
                if (a[51] != null) {
                    if (res.isNotEmpty()) {
                        res.append(separator)
                    }
                    res.append(a[51])
                }
            }
            4 -> {
                if (a[54] != null) {
                    res.append(a[54])
                }
            }
        }

        return res.toString()
    }

    private fun info(message: String) = DebugLog.write(message)

    private fun error(e: Throwable, message: String) = DebugLog.error(e, message)

    /** First place found for [query] (LinkHandler's links). */
    fun geocode(query: String): Address? = geocodeFirst(query)
}
