package app

import icons.IconBuilder
import o.IntParser
import o.StringUtils
import o.ResourceUtils

import o.AppContext

import o.ThemeColors
import o.AppActivity
import o.Notifier
import o.Track
import o.TrackPoint
import o.CoordinateFormatter
import o.CoordinateFormatter2
import o.ImportItem
import o.MapImporter
import o.FileResolver
import app.HttpRequests as WebRequests

import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.TextUtils
import com.dradenia.locus.core.R
import java.util.regex.Matcher
import java.util.regex.Pattern
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Handle various Uri.
 */
object LinkHandler {

    //************************************************
    // PUBLIC part.

    /**
     * Handle all incoming intents with action 'ACTION_VIEW'.
     *
     * @param context   context required for other activities starting
     * @param intent    intent to handle
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun handleActionView(context: AppActivity?, intent: Intent) {
        // Each log call is guarded by the level check, so the message string is only built when
        // that level is enabled.
        LogCategory.default.let {
            if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(it, null), "handleActionView($context, $intent)")
            }
        }

        // Runs before the readiness check, so the intent is adjusted even when nothing below
        // handles it.
        GoogleIntentUtil.fixGoogleMapsIntent(intent)

        // if app is not ready for usage, do nothing
        if (FeatureHelper.isReadyForUsage && context != null) {
            // A missing data string becomes empty, so the string-based handlers below need no null
            // checks.
            val uri = intent.dataString ?: ""

            // Branches are tried top to bottom and the first one that returns true wins. Several
            // checks act as they test (handleImportIntent installs a map, the OSM and geo handlers
            // show points or start searches), so reordering changes which handler consumes a link.
            when {
                // over 'OAuthServiceV1'
                OAuthServiceV1.isReferred(intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'OAuthServiceV1'")
                        }
                    }
                }

                // over 'OAuthServiceV2'
                OAuthServiceV2.isReferred(intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'OAuthServiceV2'")
                        }
                    }
                }

                // over 'AddWmsMap'
                handleImportIntent(intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'AddWmsMap'")
                        }
                    }
                }

                // over 'UtilsLocusActions'
                UtilsLocusActions.isSupported(intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'UtilsLocusActions'")
                        }
                    }
                }

                // Google Maps
                GoogleMapsUriHandler.handle(uri, "") -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'GoogleMapsUriHandler'")
                        }
                    }
                }

                // web openstreetmap.org
                handleOpenStreetMapUri(context, uri) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'OpenStreetMapUri'")
                        }
                    }
                }

                // geo web
                handleGeoUri(context, uri, intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'GeoUri'")
                        }
                    }
                }

                // custom links
                CustomLinkHandler.handle(context, uri) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'CustomLinkHandler'")
                        }
                    }
                }

                // extensions handle actions
                AppContext.extensionManager.handleIntentView(context, intent) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'Ext.ActionHandleIntentView'")
                        }
                    }
                }

                // custom link to import data directly
                uri.startsWith("sample.points:") -> {
                    // "sample.points:" is 14 characters, so the rest of the uri is the extra key
                    // holding the bytes; "sample.points:abc" reads the extra "abc".
                    val key = uri.substring(14)
                    StoredPointsHandler.handle(intent.getByteArrayExtra(key))
                }

                // import data
                handleImport(context, intent, uri) -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null),
                                    "handleActionView(), handled over 'Import'")
                        }
                    }
                }

                else -> {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(null, LogFormatter.format(it, null),
                                    "handleActionView($context, $intent), not handled for: $uri")
                        }
                    }
                    Notifier.show(ResourceUtils.getString(R.string.unsupported_file_format) + ": " + uri,
                            Notifier.Duration.MEDIUM)
                }
            }
        } else {
            LogCategory.default.let {
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null),
                            "handleActionView($context, $intent), app not ready for use")
                }
            }
        }
    }

    /**
     * Handle all incoming sent data.
     *
     * @param context   context required for other activities starting
     * @param intent    intent to handle
     */
    fun handleActionSend(context: AppActivity?, intent: Intent) {
        LogCategory.default.let {
            if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(it, null), "handleActionSend($context, $intent)")
            }
        }

        GoogleIntentUtil.fixGoogleMapsIntent(intent)

        // if app is not ready for usage, do nothing
        if (FeatureHelper.isReadyForUsage && context != null) {
            // Files from clip data take priority. When any are found, the stream extra and the
            // text are ignored.
            val uris = FileResolver.getFiles(context, intent.clipData)
            if (uris.size > 0) {
                MapImporter.importData(context, "", uris.map { ImportItem(it.toString()) }.toTypedArray())
            } else {
                try {
                    // single stream
                    val uri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                    // A failed or throwing stream import falls through to text handling instead of
                    // stopping.
                    if (uri != null && MapImporter.importUri(context, uri, intent.type)) {
                        return
                    }
                } catch (e: Exception) {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(it, null), "handleActionSend($context, $intent)")
                        }
                    }
                }

                // string data
                var text = intent.getStringExtra(Intent.EXTRA_TEXT)
                        ?: intent.getParcelableExtra(Intent.EXTRA_TEXT, SpannableString::class.java)?.toString() ?: ""
                val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT) ?: ""

                // check data
                if (!isValid(context, text)) return

                if (handleImport(context, intent, text)) {
                    // data imported over file
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(it, null), "handleActionSend(), handled over 'Import'")
                        }
                    }
                    return
                }
                if (GoogleMapsUriHandler.handle(text, subject)) {
                    return
                }

                // single point in text
                val point = CoordinateFormatter.parse(text)
                if (GeoMath.isValid(point)) {
                    showPoint("", point!!, true)
                    return
                }

                // extensions handle data
                if (AppContext.extensionManager.handleSendData(intent.dataString ?: "")) {
                    return
                }

                // retrieve all urls
                val urls = UrlExtractor.findUrls(text)
                val urlAddress = if (urls.isNotEmpty()) urls[0] else null

                // remove url links from full text
                for (link in urls) {
                    text = text.replace(link, "")
                }

                // Trimming with <= ' ' strips control characters as well as spaces.
                searchLocation(context, query = text.trim { it <= ' ' }, url = urlAddress)
            }
        } else {
            LogCategory.default.let {
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null),
                            "handleActionView($context, $intent), app not ready for use")
                }
            }
        }
    }

    /**
     * Handle intents to import data in application.
     *
     * @param context   context of the handled action
     * @param intent    intent to handle
     * @param uri       uri to import
     */
    private fun handleImport(context: AppActivity, intent: Intent, uri: String): Boolean {
        // import data from string
        if (ImportUtils.isSupportedUri(uri) || "application/zip" == intent.type) {
            LogCategory.default.let {
                if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(it, null),
                            "handleActionImport($context, $intent), handled over 'Import system'")
                }
            }

            // EXTRA_CALL_IMPORT takes precedence over INTENT_EXTRA_CALL_IMPORT; with neither
            // present the import is called. The flag is passed negated to importUri.
            val callImport: Boolean = when {
                intent.hasExtra("EXTRA_CALL_IMPORT") ->
                    intent.getBooleanExtra("EXTRA_CALL_IMPORT", true)

                intent.hasExtra("INTENT_EXTRA_CALL_IMPORT") ->
                    intent.getBooleanExtra("INTENT_EXTRA_CALL_IMPORT", true)

                else -> true
            }

            if (!MapImporter.importUri(AppContext.getMainActivity() as? AppActivity ?: context, Uri.parse(uri), intent.type, !callImport)) {
                Notifier.showError("${ResourceUtils.getString(R.string.invalid_value)}: $uri",
                        Notifier.Duration.MEDIUM)
            }

            // Returns true even when the import fails, so a recognised link shows the
            // invalid_value error instead of falling through to the unsupported-format notice.
            return true
        }

        return false
    }

    /**
     * Check if supplied text is in format of an geo coordinate. If yes, then
     * this point is added and map is centered.
     *
     * @param context   needed for some handling
     * @param text the text to check
     * @return `true` if text has been handled
     */
    private fun handleGeoUri(context: AppActivity, text: String, intent: Intent?,): Boolean {
        // Only "geo:" text is handled here, and any such text returns true even if no point
        // results, so later handlers never see geo links.
        if (StringUtils.isNotEmpty(text) && text.startsWith("geo:")) {
            // lat and lon
            var lat = 0.0
            var lon = 0.0
            // For "geo:50.1,14.4?q=Home" comma1 is 8 and the longitude ends at the '?' (index 12),
            // giving lat 50.1 and lon 14.4. Without a '?', the longitude ends at the first space
            // after the comma, or at the end of the text.
            val comma1 = text.indexOf(",")
            val questionMark = text.indexOf("?", comma1 + 1)
            val comma2 = if (questionMark >= 0) questionMark else text.indexOf(" ", comma1 + 1)
            val index2 = if (comma2 >= 0) comma2 else text.length
            // Requires at least one character between "geo:" and the first comma; otherwise both
            // values stay 0.0.
            if (comma1 > 4) {
                lat = IntParser.parseDouble(text.substring(4, comma1))
                lon = IntParser.parseDouble(text.substring(comma1 + 1, index2))
            }

            // no coordinates found, try to read them after '@'
            if (text.contains("@") && lon == 0.0 && lat == 0.0) {
                val data = text.substring(text.indexOf("@") + 1)
                val tokens = Tokenizer.split(data, ",")
                if (tokens.size == 2) {
                    lat = IntParser.parseDouble(tokens[0])
                    lon = IntParser.parseDouble(tokens[1])
                }
            }

            // retrieve text
            var name = ""
            // The name is everything after the first "q=", including any later parameters, before
            // address parsing.
            val query = text.indexOf("q=")
            if (query != -1 && text.length > query + 2) {
                name = text.substring(query + 2).parseAddressFromString()
            }

            if (DistanceChecker.isValid(lon, lat)) {
                // Name priority: the "q=" text, then the intent's "name" extra, then the formatted
                // coordinates.
                if (TextUtils.isEmpty(name) && intent != null) {
                    name = intent.getStringExtra("name") ?: ""
                }

                val point = TrackPoint(lat, lon).apply { this.name = ResourceUtils.getString(R.string.point) }
                showPoint(name.ifEmpty { CoordinateFormatter2.formatLatLon(point.lat, point.lon, false).toString() }, point, true)
            } else if (!TextUtils.isEmpty(name)) {
                // check if is text coordinate
                val textPoint = CoordinateFormatter.parse(name)
                if (textPoint != null) {
                    showPoint(name, textPoint, true)
                } else if (name.startsWith("http") &&
                        (name.contains("kml") || name.contains("gpx"))) {
                    // file from web
                    MapImporter.importRemoteFile(context, name)
                } else {
                    // other web resource
                    searchLocation(context, query = name, startImmediately = true)
                }
            }

            return true
        }

        return false
    }

    /**
     * Center map to the given coordinates and set zoom, if valid.
     *
     * @param lonValue    longitude as text
     * @param latValue    latitude as text
     * @param zoomValue   zoom as text
     * @return `true` if coordinates are valid
     */
    fun centerMapToCoordinates(lonValue: String, latValue: String, zoomValue: String): Boolean {
        val lat = IntParser.parseDouble(latValue)
        val lon = IntParser.parseDouble(lonValue)
        val zoom = IntParser.parseInt(zoomValue)

        val isSupported = DistanceChecker.isValid(lon, lat)
        if (isSupported) {
            centerMapDelayed(TrackPoint(lat, lon))
        }

        // if is valid zoom level set it
        if (zoom != 0) {
            AppContext.mapManager.mapControl.setZoom(zoom + 8)
        }

        return isSupported
    }

    /**
     * Center map with point after a delay.
     *
     * @param point TrackPoint to center map
     * @param delay delay in milliseconds
     */
    fun centerMapDelayed(point: TrackPoint, delay: Long = 1000) {
        LogCategory.default.let {
            if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(it, null), "centerMapDelayed($point, $delay)")
            }
        }

        // Runs on the main activity handler after the delay, 1000 ms by default. If no map view
        // exists by then, centerMap does nothing.
        AppContext.mainActivity().handler.postDelayed({
            centerMap(point)
        }, delay)
    }

    /**
     * Center map with point. This centering is executed immediately so this has to be
     * called as last map action.
     *
     * @param point TrackPoint to center map
     */
    private fun centerMap(point: TrackPoint) {
        val mapView = AppContext.mapManager.mapView ?: return

        // center map on point
        mapView.mapManager.mapControl.centerOn(point)
    }

    /**
     * Method to prepare proper [Track] object with single point from location,
     * set option and show this object over map.
     *
     * @param title    title of point
     * @param point    TrackPoint to display
     * @param centerIn move map to entered location
     */
    fun showPoint(title: String, point: TrackPoint, centerIn: Boolean = true) {
        // Maps the flag to the sentinels used by displayPoint: 0.0/0.0 centers on the point,
        // -1000.0/-1000.0 leaves the map alone.
        showPoint(title, point, if (centerIn) 0.0 else -1000.0, if (centerIn) 0.0 else -1000.0)
    }

    /**
     * Method to prepare proper [Track] object with single point from location,
     * set option and show this object over map.
     *
     * @param title     title of point
     * @param point     point to display
     * @param centerLat latitude to center map to (0.0 to center on point, -1000.0 to not center)
     * @param centerLon longitude to center map to (0.0 to center on point, -1000.0 to not center)
     */
    fun showPoint(title: String?, point: TrackPoint, centerLat: Double, centerLon: Double) {
        // A null or empty title falls back to the generic point string. The track is created
        // non-persistent.
        displayPoint(TrackFactory.createPointTrack(name = if (!title.isNullOrEmpty()) title else ResourceUtils.getString(R.string.point),
                point = point, persistent = false), centerLat, centerLon)
    }

    /**
     * Display track with these data.
     *
     * @param track     track to display
     * @param centerLat latitude to center map to (0.0 to center on track, -1000.0 to not center)
     * @param centerLon longitude to center map to (0.0 to center on track, -1000.0 to not center)
     */
    fun displayPoint(track: Track, centerLat: Double, centerLon: Double) {
        LogCategory.default.let {
            if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(it, null), "displayPoint($track, $centerLat, $centerLon)")
            }
        }

        // modify track
        track.prepareToShow()

        // center if supposed to be
        if (centerLat != -1000.0 || centerLon != -1000.0) {
            // (0.0, 0.0) always means the track's own location, never the literal coordinate.
            if (centerLat == 0.0 && centerLon == 0.0) {
                centerMapDelayed(track.location)
            } else {
                centerMapDelayed(TrackPoint(centerLat, centerLon))
            }
        }
    }

    /**
     * Try to handle incoming data as WMS map.
     *
     * @param intent intent to handle
     * @return `true` if intent has been handled
     */
    private fun handleImportIntent(intent: Intent): Boolean {
        val link = intent.dataString
        if (link != null && link.startsWith("locus-wms://")) {
            val url = if (link.contains("://http")) {
                WmsUrlParser.parse(link)
            } else {
                "http://" + link.substring(12)
            }

            WmsMapInstaller.install(AppContext.getMainActivity(), url)
            return true
        }

        return false
    }

    /**
     * Method to handle links from OpenStreetMap.org.
     *
     * @param context   context required for some handling
     * @param text      data to handle
     */
    private fun handleOpenStreetMapUri(context: AppActivity, text: String): Boolean {
        // static link in format '#map=zoom/lat/lon'
        var matcher: Matcher? = Pattern.compile("://www\\.openstreetmap.org/#map=(.+)").matcher(text)
        if (matcher!!.find()) {
            val data = matcher!!.toMatchResult().group(1)
            if (data.isNullOrEmpty()) {
                // empty data
                LogCategory.default.let {
                    if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(it, null),
                                "handleOpenStreetMapUri($context, $text), empty data")
                    }
                }
                return true
            }

            // split data
            val parts = data.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size != 3) {
                // invalid parts
                LogCategory.default.let {
                    if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(it, null),
                                "handleOpenStreetMapUri($context, $text), invalid parts: $parts")
                    }
                }
                // Malformed "#map=" links still return true, so no later handler or the
                // unsupported-format notice runs for them.
                return true
            }

            // handle static openstreetmap.org link
            centerMapToCoordinates(parts[2], parts[1], parts[0])

            return true
        }

        // link with 'mlat', 'mlon' and 'zoom' parameters
        matcher = Pattern.compile("://www\\.openstreetmap\\.org/\\?mlat=([+\\-]?\\d{1,2}(?:\\.\\d+)?)&mlon=([+\\-]?\\d{1,3}(?:\\.\\d+)?)&zoom=(\\d{2})")
                .matcher(text).takeIf { it.find() }
        if (matcher != null) {
            val m = matcher.toMatchResult()
            centerMapToCoordinates(m.group(2), m.group(1), m.group(3))
            return true
        }

        // short redirect address, '/go/...'
        matcher = Pattern.compile("://.*(osm|openstreetmap)\\.org/go/(.+)").matcher(text)
        if (matcher.find()) {
            // The short link is resolved off the main thread with redirects disabled, and the
            // Location header is fed back through this method. The call returns true before
            // resolution finishes. A missing header becomes empty text, which matches no pattern.
            BackgroundExecutor.execute(AppContext.getMainActivity()) {
                val request = WebRequests.newRequest(text)
                val response = WebRequests.execute(request.build(), { it.followRedirects(false) })
                if (response.isRedirect) {
                    handleOpenStreetMapUri(context, response.header("Location") ?: "")
                } else {
                    LogCategory.default.let {
                        if (it.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(it, null),
                                    "handleOpenStreetMapShortUri($text), problem with getting redirected url")
                        }
                    }
                }
            }
            return true
        }

        // GPX trace file download
        matcher = Pattern.compile("://.*(osm|openstreetmap)\\.org/trace/(.+)/data").matcher(text)
        if (matcher.find()) {
            // able to load GPX file from URL
            MapImporter.importUri(context, Uri.parse(text))
            return true
        }

        // handle search over web interface
        var searchMatch = Pattern.compile("://www\\.openstreetmap\\.org/search\\?query=(.*)").matcher(text).takeIf { it.find() }
        if (searchMatch != null) {
            // The query group is passed as it appears in the link, with no decoding here.
            searchLocation(context, query = searchMatch.toMatchResult().group(1), startImmediately = true)
            return true
        }

        // website to open in browser
        searchMatch = Pattern.compile("://www\\.openstreetmap.org/").matcher(text)
        if (searchMatch.find()) {
            val message = Notifier.Builder(Notifier.Type.INFO, Notifier.Duration.MEDIUM)
            message.withText(ResourceUtils.getString(R.string.unable_to_manipulate_with_url_use_browser))
            message.withIcon(IconBuilder.fromResource(R.drawable.ic_www).tint(ThemeColors.iconColor).build())
            // The notice offers to open the link in a browser, requesting the Chrome package.
            message.withAction { openInChrome(context, text) }
            message.show(1000L)
            return true
        }

        // unsupported data
        return false
    }

    private fun openInChrome(context: AppActivity, text: String) {
        WebBrowser.openUrl(context, text, "com.android.chrome")
    }

    /**
     * Check if supplied text is valid or not.
     *
     * @param context required context
     * @param data    data for check
     * @return `true` if supplied data are valid
     */
    private fun isValid(context: AppActivity, data: String): Boolean {
        // Only emptiness is checked; any non-empty text passes.
        if (data.isEmpty()) {
            Notifier.showError(R.string.invalid_value, Notifier.Duration.MEDIUM)
            LogCategory.default.let {
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "isValid($context, $data), wrong data:$data")
                }
            }
            return false
        }

        return true
    }

    /**
     * Start search of location by text.
     *
     * @param context           context to start search from
     * @param source            source of the search
     * @param query             text to search for
     * @param url               optional url related to the text
     * @param startImmediately  flag passed to the search request
     */
    fun searchLocation(context: AppActivity, source: SearchSource = AppContext.extensionManager.searchSources.defaultSource,
            query: String, url: String? = null, startImmediately: Boolean = false) {
        // The request targets a single source, by its id.
        val task = SearchRequest(setOf(source.id), query = query, startImmediately = startImmediately, url = url)
        SearchScreen.start(context, task)
    }
}
