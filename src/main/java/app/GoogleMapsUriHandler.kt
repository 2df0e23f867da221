/*
 * Turns several shapes of Google Maps links into map actions: opening a labelled point, moving the
 * map, showing a direction dialog, opening a route, or falling back to a text search. handle tries
 * the matchers in a fixed order and stops at the first that returns true. Short links are
 * requested with redirects disabled, and the Location header is fed back into handle. rawPlaceData
 * travels alongside and serves as label or search text when a place link gives no usable
 * coordinates.
 */
package app
import o.TaskRunner
import o.TrackPoint
import o.CoordinateFormatter
import o.GeocoderManager
import o.ActivityProvider
import o.LocationParser

import o.ResourceUtils

import android.text.TextUtils
import java.net.URLDecoder
import java.util.StringTokenizer
import java.util.regex.Matcher
import java.util.regex.Pattern

object GoogleMapsUriHandler {

    fun handle(uriString: String, rawPlaceData: String): Boolean {
        return (matchGooglePlaceRegex(uriString) || matchPlaceWithData(uriString, rawPlaceData) ||
                parsePlaceUrl(uriString) || matchCoordinatesUrl(uriString) || parseQueryUrl(uriString) ||
                matchShortUrl(uriString, rawPlaceData) || matchAppShortUrl(uriString, rawPlaceData))
    }

    private fun matchGooglePlaceRegex(uriString: String): Boolean {
        return matchRegex(uriString,
                ".*www\\.google\\.\\S*\\/maps\\/place\\/(\\S*)\\/data=.*!3d([+-]?\\d{1,3}\\.\\d+)!4d([+-]?\\d{1,3}\\.\\d+).*",
                true) { m ->
            val name = URLDecoder.decode(m.group(1), "utf-8")
            // The !4d value becomes x and the !3d value y, and TrackPoint receives (y, x); for
            // ".../maps/place/Foo+Bar/data=!3d50.08!4d14.42" this gives name "Foo Bar" (the
            // decoder turns + into a space), y 50.08 and x 14.42.
            val x: Double = ParseUtils.toDoubleSafe(m.group(3))
            val y: Double = ParseUtils.toDoubleSafe(m.group(2))
            MapNavigator.openLocation(name, TrackPoint(y, x), true)
        }
    }

    /**
     * The pattern needs a "?" after the data segment. The steps run in a fixed order, and the
     * found flag makes only the first success act: read the decoded name as a location, geocode
     * it, search rawPlaceData, or finally show an error naming the URI.
     */
    private fun matchPlaceWithData(uriString: String, rawPlaceData: String): Boolean {
        return matchRegex(uriString, ".*www\\.google\\.\\S*\\/maps\\/place\\/(\\S*)\\/data=(\\S*)\\?+\\S*", true) { m ->
            var found = false
            val name = URLDecoder.decode(m.group(1), "utf-8")
            LocationParser.parse(name)?.let { parsed ->
                found = true
                // The label is rawPlaceData, not the decoded name taken from the URL.
                MapNavigator.openLocation(rawPlaceData, LocationParser.toPoint(parsed), true)
            }

            if (!found) {
                val query = URLDecoder.decode(m.group(1), "utf-8")
                GeocoderManager.geocode(query)?.let { res ->
                    MapNavigator.openLocation(rawPlaceData, TrackPoint(res.latitude, res.longitude), true)
                    found = true
                }
            }

            // A blank rawPlaceData skips the search, so the error is shown instead.
            if (!found && rawPlaceData.isNotBlank()) {
                openLocation(rawPlaceData, true)
                found = true
            }

            if (!found) {
                ErrorNotifier.Default.show(
                        ResourceUtils.format(com.dradenia.locus.core.R.string.google_url_format_not_known, uriString))
            }
        }
    }

    private fun parsePlaceUrl(uri: String): Boolean {
        // parse part with map url
        var placeParts: Array<String>
        var splitUrl: String
        val ptrn = Pattern.compile("://www\\.google\\.\\w{2,4}/maps/place/(.+)")
        val matcher = ptrn.matcher(uri)
        // Without a match this returns false, so handle goes on to the next matcher.
        if (!matcher.find()) {
            return false
        } else {
            placeParts = matcher.toMatchResult().group(1).let { u ->
                splitUrl = u.decode()
                Regex("/").split(splitUrl, 0)
            }.let { a -> a.dropLastWhile { it.isEmpty() }.toTypedArray() }
        }

        // A remainder made only of slashes splits into empty pieces that are all dropped, leaving
        // nothing.
        if (placeParts.isEmpty()) {
            Logger4.d("GoogleMapsUriHandler", "processGoogleMapsUri3($splitUrl), invalid parts in URI: ${placeParts.contentToString()}")
            return false
        }

        // check if there is information about center for position
        val mapMoved = if (placeParts.size > 1) {
            val array = if (placeParts[1].startsWith("@"))
                Regex(",").split(placeParts[1].substring(1), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            else
                Regex(",").split(placeParts[1], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only exactly three comma-separated values move the map. From "@50.08,14.42,12z" the
            // "@" is stripped and the zoom becomes "12" after the trailing "z" is cut. mapMoved is
            // whatever openParsedLocation returns.
            if (array.size == 3) {
                val latitude = array[0]
                val longitude = array[1]
                // array[2] cannot be empty here, because trailing empty pieces were dropped, so
                // cutting one char is in range.
                val zoom = array[2].substring(0, array[2].length - 1)  // cut the last char
                MapNavigator.openParsedLocation(latitude, longitude, zoom)
            } else false
        } else false

        // check part with definition
        if (!hasText(placeParts[0])) {
            // With a blank definition, the result rests only on whether the map was moved.
            Logger4.d("GoogleMapsUriHandler", "processGoogleMapsUri3($splitUrl), part with definition is not valid, map moved:$mapMoved")
            return mapMoved
        }

        // parse definition
        val locDef = placeParts[0]
        // A definition that parses to a valid point opens without a label. The map is centred on
        // it only if the "@" part did not already move it.
        CoordinateFormatter.parse(locDef)?.let { point ->
            if (point.isValid) {
                // we have exact point of location
                MapNavigator.openLocation("", point, false)
                if (!mapMoved)
                    MapNavigator.showPoint(point)

                return true
            }
        }

        // Any definition that is not a valid point becomes a text search, so once a definition
        // exists this method returns true.
        openLocation(locDef, true)
        return true
    }

    private fun matchCoordinatesUrl(uriString: String): Boolean {
        return matchRegex(uriString,
                ".*www\\.google\\.\\S*\\/*maps\\/*(\\w*)\\/*(\\S*)\\/*@([+,-]?\\d{1,3}\\.\\d+),([+,-]?\\d{1,3}\\.\\d+).*",
                true) { m ->
            val action = m.group(1)
            val name = m.group(2) ?: ""
            val y = ParseUtils.toDoubleSafe(m.group(3))
            val x = ParseUtils.toDoubleSafe(m.group(4))
            // check if navigation was meant or viewing
            val loc = TrackPoint(y, x)
            // "dir" opens a dialog on the current activity, and the !! throws if ActivityProvider
            // has none.
            when (action) {
                "dir" -> LocationDialogs.show(ActivityProvider.current()!!, 10103, name, loc)

                else -> MapNavigator.openLocation(name, loc, true)
            }
        }
    }

    private fun parseQueryUrl(uriString: String): Boolean {
        if (Pattern.compile("google\\.\\S*").matcher(uriString).find()) {
            // With no "?", indexOf gives -1 and the whole string is used. Only q=, daddr= (renamed
            // to q=) and ll= tokens are kept. q-like tokens are pushed to the front and ll= tokens
            // appended, so "?ll=50.0,14.0&q=Cafe" is rebuilt as "q=Cafe&ll=50.0,14.0".
            val query = uriString.substring(uriString.indexOf("?") + 1).decode()
            var res = StringBuilder(query)
            var st = StringTokenizer(res.toString(), "&")

            val params = ArrayList<String>()
            var point: TrackPoint? = null
            var distanceFrom: Double = 0.0
            var distanceTo: Double = 0.0
            while (st.hasMoreTokens()) {
                val token = st.nextToken()
                if (token.startsWith("q=")) {
                    // Inserting at index 0 puts the last q-like token first, and the later
                    // branches expect res to start with "q=".
                    params.add(0, token)
                } else if (token.startsWith("daddr=")) {
                    val replaced = token.replace("daddr=", "q=")
                    params.add(0, replaced)
                } else if (token.startsWith("ll=")) {
                    params.add(token)
                    Pattern.compile("ll=([+-]?[0-9]+.[0-9]+)[,]\\s?([+-]?[0-9]+.[0-9]+)")
                            .matcher(token)
                            .let {
                                if (it.find()) {
                                    it.toMatchResult().let {
                                        val lat = ParseUtils.toDoubleSafe(it.group(1))
                                        val lon = ParseUtils.toDoubleSafe(it.group(2))
                                        // The ll= coordinates are kept as distanceFrom and
                                        // distanceTo for openRoute, and also as a fallback point.
                                        distanceFrom = lat
                                        distanceTo = lon
                                        point = TrackPoint(lat, lon)
                                    }
                                }
                            }
                }
            }
            // If no recognised token is found, the URI is left to the remaining matchers.
            if (params.size == 0) return false
            res = StringBuilder(params[0])
            var i = 1
            val length = params.size
            while (i < length) {
                res.append("&").append(params[i])
                i++
            }
            var name: String? = null
            if (res.toString().contains("q=loc:")) {
                res = StringBuilder(res.toString().replace("q=loc:", "q="))
            } else if (res.toString().contains("@")) {
                val qIndex = res.indexOf("q=")
                val atIndex = res.indexOf("@")
                name = res.substring(qIndex + 2, atIndex)
                res = StringBuilder("q=" + res.substring(atIndex + 1))
            }
            var locationName: String? = null
            var y: Double
            var x: Double
            y = 0.0
            x = 0.0
            // Two numbers split by a comma or space, then any trailing text as the name.
            // "q=50.1,14.4 Cafe&ll=50.0,14.0" gives y 50.1, x 14.4 and locationName "Cafe" once
            // the "&ll=" tail is cut.
            Pattern.compile("q=([+-]?[0-9]+\\.?[0-9]*)[, ]\\s?([+-]?[0-9]+\\.?[0-9]*)(.*)")
                    .matcher(res.toString())
                    .let {
                        if (it.find()) {
                            it.toMatchResult().let {
                                y = ParseUtils.toDoubleSafe(it.group(1))
                                x = ParseUtils.toDoubleSafe(it.group(2))
                                locationName = it.group(3).trim { c -> c <= ' ' }
                                if (locationName!!.isEmpty()) {
                                    locationName = null
                                } else if (locationName!!.contains("&ll=")) {
                                    locationName = locationName!!.substring(0, locationName!!.indexOf("&ll=")).trim { c -> c <= ' ' }
                                }
                                // A name taken from the "@" form is used only when the q value
                                // carried no text of its own.
                                if (locationName == null) {
                                    if (!TextUtils.isEmpty(name)) {
                                        locationName = name
                                    }
                                }
                            }
                        }
                    }
            var handled = false
            // The pair (0, 0) counts as "no coordinates in q". Coordinates from q replace the ll=
            // point, while distanceFrom and distanceTo keep the ll= values (0.0 when absent).
            if (y != 0.0 || x != 0.0) {
                point = TrackPoint(y, x)
            }
            if (point != null) {
                MapNavigator.openRoute(locationName, point, distanceFrom, distanceTo)
                handled = true
            } else if (res.toString().startsWith("q=")) {
                handled = true
                val input = res.substring(2)
                // Only the text after "q=" is parsed here, not the whole URI.
                val pt = CoordinateFormatter.parse(input)
                if (pt != null) {
                    MapNavigator.openLocation(pt.name, pt)
                } else {
                    openLocation(input, false)
                }
            }
            return handled
        }
        return false
    }

    private fun matchShortUrl(uriString: String, rawPlaceData: String): Boolean {
        // Group 1 is any text before the link and group 2 the short path. Redirects are disabled
        // so the Location header can be read and passed back into handle.
        return matchRegex(uriString, "([\\s\\S]*)http[s]?://goo\\.gl/maps/(.+)", false) { m ->
            // it's as shorten URL, we need to get real URL and then we must show it
            val shortPath: String? = m.groupOrNull(2)
            if (shortPath != null) {
                val response = HttpRequests.newRequest("https://goo.gl/maps/$shortPath")
                        .build().let { r ->
                            HttpRequests.executeRequest(r, { builder ->
                                builder
                                        .followRedirects(false)
                                        .followSslRedirects(false)
                            })
                        }
                if (response.isRedirect) {
                    val urlToCall = response.header("Location")
                    handle(urlToCall.orEmpty(), rawPlaceData)
                    // This leaves only the lambda, so the text before the link is not searched
                    // after a redirect.
                    return@matchRegex
                }
                Logger4.d("GoogleMapsUriHandler", "processGoogleUriShort($uriString), problem with getting redirected url")
            }

            // continue with processing, maybe we can parse points
            val additional: String? = m.groupOrNull(1)
            // Without a redirect, the text before the link is searched, in case it holds points.
            if (additional != null) {
                openLocation(additional, false)
            }
        }
    }

    private fun matchAppShortUrl(uriString: String, rawPlaceData: String): Boolean {
        // Same resolution as matchShortUrl for maps.app.goo.gl links, but without a redirect it
        // only logs, with no fallback search.
        return matchRegex(uriString, "([\\s\\S]*)http[s]?://maps\\.app\\.goo\\.gl/(.+)", false) { m ->

            val response = HttpRequests.newRequest("https://maps.app.goo.gl/${m.group(2)}")
                    .build()
                    .let { r ->
                        HttpRequests.executeRequest(r, { builder ->
                            builder
                                    .followRedirects(false)
                                    .followSslRedirects(false)
                        })
                    }
            when {
                response.isRedirect -> {
                    // A missing header becomes an empty string, which is handed to handle all the
                    // same.
                    val urlToCall = response.header("Location").orEmpty()
                    handle(urlToCall, rawPlaceData)
                }
                else -> Logger4.d("GoogleMapsUriHandler", "processGoogleUriShort($uriString), problem with getting redirected url")
            }
        }
    }

    /**
     * Hands the compiled match to action through matchAndHandle, whose return value becomes this
     * matcher's result in handle.
     */
    private fun matchRegex(
            uriString: String, regexPattern: String,
            caseSensitive: Boolean = true, action: (Matcher) -> Unit): Boolean {
        return matchAndHandle(uriString, regexPattern, caseSensitive) {
            action.invoke(it)
        }
    }

    /**
     * The text search is queued through TaskRunner.run, and cs is passed on as caseSensitive.
     */
    private fun openLocation(search: String?, cs: Boolean) {
        TaskRunner.run {
            MapNavigator.openInApp(AppContext3.activity(), search = search, caseSensitive = cs)
        }
    }
}
