/*
 * Builds a singleton registry of third-party library entries. Each entry is made from a display
 * name, an optional string resource id for a description, and a block that receives the new entry
 * and registers a LicenseType, placeholder values and link strings on it. Because this is a Kotlin
 * object, all these properties are constructed together when the object is first accessed. Public
 * entries can be read from other code, while private ones are reachable only inside this object.
 */
package o

import app.LibraryItem as LicenseEntry
import app.LicenseType
import com.dradenia.locus.core.R

/**
 * Global container for different libraries and their licences.
 */
object LibraryLicenses {

    // define global list of all possible libraries
    private val aChartEngine = LicenseEntry("AChartEngine", R.string.lib_achart_engine_desc) { license ->
        license.add(LicenseType.APACHE_2)
        // An entry can receive both overloads of add: first the LicenseType, then the project URL
        // as a plain string.
        license.add("http://www.achartengine.org/")
    }

    /**
     * This block passes only a link string and no LicenseType. The next three entries follow the
     * same pattern, unlike the rest, which all name a license type.
     */
    private val antPlus = LicenseEntry("ANT+ library") { license ->
        license.add("https://www.thisisant.com/developer/ant/starting-your-project#75_tab")
    }

    /**
     * Apache commons library.
     */
    val apacheCommons = LicenseEntry("Apache Commons") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://commons.apache.org/")
    }

    val dropboxApi = LicenseEntry("Dropbox API") { license ->
        license.add("https://www.dropbox.com/developers-v1/core")
    }

    private val facebookApi = LicenseEntry("Facebook API") { license ->
        license.add("https://developers.facebook.com/docs/apis-and-sdks")
    }

    private val googlePlayServices = LicenseEntry("Google Play services") { license ->
        license.add("https://developers.google.com/android/guides/overview")
    }

    /**
     * Library for opening GARMIN .img.
     */
    val jGarminImgParser = LicenseEntry("JGarminImgParser") { license ->
        license.add(LicenseType.BSD)
        license.add("https://sourceforge.net/projects/garmin-img/")
    }

    val jsonSimple = LicenseEntry("JSON Simple") { license ->
        license.add(LicenseType.APACHE_2)
        // The JSON Simple and JSON Smart entries differ only in name and URL, so each needs its
        // own LicenseEntry even though both use APACHE_2.
        license.add("https://code.example/json-simple")
    }

    val jsonSmart = LicenseEntry("JSON Smart") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://github.com/netplex/json-smart-v1")
    }

    /**
     * Java Topology Suite library.
     */
    val javaTopologySuite = LicenseEntry("Java Topology Suite", R.string.lib_jts_desc) { license ->
        license.add(LicenseType.LGPL_30)
        license.add("http://www.vividsolutions.com/jts/JTSHome.htm")
    }

    /**
     * Kalman filter algorithm.
     */
    val kalmanFilter = LicenseEntry("Kalman filter algorithm") { license ->
        license.add(LicenseType.MIT)
        // Each MIT entry here sets the same two placeholder tokens, <<name>> and <<year>>, after
        // adding the license type. None of the BSD, LGPL or Apache entries sets any placeholder.
        license.setPlaceholder("<<name>>", "John Doe")
        license.setPlaceholder("<<year>>", "2009")
        // addLink takes a URL and a label, so one entry can carry several labelled links. The
        // single-string add call used elsewhere gives a URL with no label.
        license.addLink("https://code.example/ikalman", "Original")
        license.addLink("https://code.example/GeoTrackFilter", "Java port")
    }

    val kronos = LicenseEntry("Kronos") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://github.com/lyft/Kronos-Android")
    }

    private val latLongToTimezone = LicenseEntry("LatLongToTimezone") { license ->
        license.add(LicenseType.MIT)
        license.setPlaceholder("<<name>>", "Jane Roe")
        license.setPlaceholder("<<year>>", "2015")
        license.add("https://code.example/LatLongToTimezone")
    }

    /**
     * MapsForge library.
     */
    val mapsForge = LicenseEntry("MapsForge", R.string.lib_mapsforge_desc) { license ->
        license.add(LicenseType.LGPL_30)
        license.add("https://github.com/mapsforge/mapsforge")
    }

    /**
     * Chart library MPAndroidChart.
     */
    val mpAndroidChart = LicenseEntry("MPAndroidChart") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://code.example/MPAndroidChart")
    }

    private val ndefTools = LicenseEntry("NDEF Tools") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://code.example/ndef-tools-for-android")
    }

    private val openCsv = LicenseEntry("Open CSV") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("http://opencsv.sourceforge.net/")
    }

    val openLocationCode = LicenseEntry("Open Location Code") { license ->
        license.add(LicenseType.APACHE_2)
        // Like the Kalman filter entry, this uses two labelled links instead of one unlabelled
        // URL.
        license.addLink("https://plus.codes/", "Web")
        license.addLink("https://github.com/google/open-location-code", "GitHub")
    }

    val photoView = LicenseEntry("Photo View") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://code.example/PhotoView")
    }

    private val postcodesIo = LicenseEntry("Postcodes.io") { license ->
        license.add(LicenseType.MIT)
        license.setPlaceholder("<<name>>", "Ideal Postcodes")
        license.setPlaceholder("<<year>>", "2017")
        license.add("https://postcodes.io/")
    }

    /**
     * Proj4 library.
     */
    val proj4 = LicenseEntry("PROJ.4") { license ->
        license.add(LicenseType.MIT)
        license.setPlaceholder("<<name>>", "Alex Sample")
        license.setPlaceholder("<<year>>", "2000")
        license.add("https://trac.osgeo.org/proj/")
    }

    val shimmer = LicenseEntry("Shimmer") { license ->
        license.add(LicenseType.BSD)
        license.add("https://github.com/facebook/shimmer-android")
    }

    private val signpost = LicenseEntry("Signpost") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://code.example/signpost")
    }

    /**
     * Spatialite library.
     */
    val spatialite = LicenseEntry("Spatialite").apply {
        // Unlike the other entries, this one is configured with apply after construction. It calls
        // the same add methods directly on the finished entry instead of inside a block given to
        // the constructor.
        add(LicenseType.LGPL_21)
        add("https://www.gaia-gis.it/fossil/libspatialite/index")
    }

    /**
     * The second constructor argument is a string resource id used as the description. Entries
     * built without it use the one-argument form.
     */
    val unbescape = LicenseEntry("unbescape", R.string.lib_unbescape_desc) { license ->
        license.add(LicenseType.APACHE_2)
        license.add("http://www.unbescape.org/index.html")
    }

    /**
     * ZIP4J library.
     */
    val zip4j = LicenseEntry("Zip4J") { license ->
        license.add(LicenseType.APACHE_2)
        license.add("http://www.lingala.net/zip4j/")
    }

    /**
     * Passes R.string.lib_zxing_desc as its resource id. Being private, this entry can be used
     * only from code inside LibraryLicenses.
     */
    private val zxing = LicenseEntry("Zxing", R.string.lib_zxing_desc) { license ->
        license.add(LicenseType.APACHE_2)
        license.add("https://github.com/zxing/zxing")
    }
}
