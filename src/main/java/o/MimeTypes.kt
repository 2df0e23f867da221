package o

import java.util.Locale

/**
 * Maps file extensions to mime types.
 */
@Suppress("SpellCheckingInspection")
object MimeTypes {
    /**
     * This enum is used to get only the suitable mime types and extensions.
     */
    enum class Category {
        /**
         * Declaration order is the search order of getMimeType: AUDIO is tried before VIDEO, so an
         * extension listed in both, such as "3gp", resolves to the audio type.
         */
        AUDIO,
        IMAGE,
        VIDEO,
        VARIOUS
    }

    /**
     * Stores a mime type and its known extensions.
     */
    private class MimeType(val type: String, vararg val extensions: String)

    /** Get the adequate mime type for a given [extension]. */
    fun getMimeType(extension: String): String {
        /**
         * A bare extension or a full name works; if FileUtils.getFileExtension reports no
         * extension, the whole input is matched as it is.
         */
        val searchedExtension = extension.normalizeExtension().lowercase(Locale.ROOT)

        for (kind in Category.values()) {
            // Within a category the first MimeType whose list contains the extension wins;
            // matching is exact string equality after lowercasing.
            val mimeType = kind.mimeTypesFor.firstOrNull {
                searchedExtension in it.extensions
            }
            if (mimeType != null) {
                return mimeType.type
            }
        }
        /**
         * Reached when no table lists the extension, e.g. "xyz" or an empty string, since no table
         * holds an empty extension.
         */
        return "*/*"
    }

    /** Checks if the given [mimeType] belongs to the specified [type]. */
    fun hasMimeType(mimeType: String, type: Category): Boolean {
        // Compares against the mime type strings of the chosen category only, through sameAs;
        // extensions play no part here.
        return type.mimeTypesFor.any { it.type.sameAs(mimeType) }
    }

    /** Checks if there's a mime type for the given [extension] withing the specified [type]. */
    fun hasExtension(extension: String, type: Category): Boolean {
        val searchedExtension = extension.normalizeExtension().lowercase(Locale.ROOT)
        // Checks one category only, so "3gp" is true for both AUDIO and VIDEO, while "ogg" is
        // false for AUDIO because it sits in VARIOUS.
        return type.mimeTypesFor.any {
            searchedExtension in it.extensions
        }
    }

    /**
     * Each access calls the builder function and allocates a new list, so one call to getMimeType
     * may build up to four lists.
     */
    private val Category.mimeTypesFor: List<MimeType>
        get() = when (this) {
            Category.AUDIO -> audioTypes()
            Category.IMAGE -> imageTypes()
            Category.VIDEO -> videoTypes()
            Category.VARIOUS -> variousTypes()
        }

    private fun audioTypes() = listOf(
        MimeType("audio/3gpp", "3g2", "3gp", "3gpp"),
        MimeType("audio/amr", "amr"),
        MimeType("audio/basic", "snd"),
        MimeType("audio/midi", "kar", "mid", "midi", "xmf"),
        MimeType("audio/mobile-xmf", "mxmf"),
        MimeType("audio/mpeg", "mp2", "mp3", "mpega", "mpga"),
        MimeType("audio/mpegurl", "m3u"),
        MimeType("audio/m4a", "m4a"),
        MimeType("audio/prs.sid", "sid"),
        MimeType("audio/x-aiff", "aif", "aifc", "aiff"),
        MimeType("audio/x-gsm", "gsm"),
        MimeType("audio/x-scpls", "pls"),
        MimeType("audio/x-pn-realaudio", "ra", "ram", "rm"),
        MimeType("audio/x-sd2", "sd2"),
        MimeType("audio/x-wav", "wav"),
        MimeType("audio/x-ms-wma", "wma"),
        MimeType("audio/x-ms-wax", "wax"),
    )

    private fun imageTypes() = listOf(
        MimeType("image/bmp", "bmp"),
        MimeType("image/gif", "gif"),
        MimeType("image/ico", "cur", "ico"),
        MimeType("image/ief", "ief"),
        MimeType("image/jpeg", "jpe", "jpeg", "jpg"),
        MimeType("image/pcx", "pcx"),
        MimeType("image/png", "png"),
        MimeType("image/svg+xml", "svg", "svgz"),
        MimeType("image/tiff", "tif", "tiff"),
        MimeType("image/vnd.djvu", "djvu", "djv"),
        MimeType("image/vnd.wap.wbmp", "wbmp"),
        MimeType("image/webp", "webp"),
        MimeType("image/x-cmu-raster", "ras"),
        MimeType("image/x-coreldrawpattern", "pat"),
        MimeType("image/x-jg", "art"),
        MimeType("image/x-jng", "jng"),
        MimeType("image/x-photoshop", "psd"),
        MimeType("image/x-portable-anymap", "pnm"),
        MimeType("image/x-portable-bitmap", "pbm"),
        MimeType("image/x-portable-graymap", "pgm"),
        MimeType("image/x-portable-pixmap", "ppm"),
        MimeType("image/x-rgb", "rgb"),
        MimeType("image/x-xbitmap", "xbm"),
        MimeType("image/x-xpixmap", "xpm"),
        MimeType("image/x-xwindowdump", "xwd"),
    )

    private fun videoTypes() = listOf(
        MimeType("video/3gpp", "3g2", "3gp", "3gpp"),
        MimeType("video/dl", "dl"),
        MimeType("video/dv", "dif", "dv"),
        MimeType("video/fli", "fli"),
        MimeType("video/m4v", "m4v"),
        MimeType("video/mpeg", "mpe", "mpg", "mpeg", "vob"),
        MimeType("video/mp4", "mp4"),
        MimeType("video/quicktime", "mov", "qt"),
        MimeType("video/vnd.mpegurl", "mxu"),
        MimeType("video/x-la-asf", "lsf", "lsx"),
        MimeType("video/x-mng", "mng"),
        MimeType("video/x-ms-asf", "asf", "asx"),
        MimeType("video/x-ms-wm", "wm"),
        MimeType("video/x-ms-wmv", "wmv"),
        MimeType("video/x-ms-wmx", "wmx"),
        MimeType("video/x-ms-wvx", "wvx"),
        MimeType("video/x-msvideo", "avi"),
        MimeType("video/x-sgi-movie", "movie"),
    )

    /**
     * Collects application and text types; an extension only listed here, such as "pdf", is
     * reached after the three media tables miss.
     */
    private fun variousTypes() = listOf(
        MimeType("application/dxf", "dxf"),
        MimeType("application/gpx+xml", "gpx"),
        MimeType("application/mac-compactpro", "cpt"),
        MimeType("application/pdf", "pdf"),
        MimeType("application/ogg", "ogg"),
        MimeType("application/rar", "rar"),
        MimeType("application/rss+xml", "rss"),
        MimeType("application/sql", "sql"),
        MimeType("application/x-xcf", "xcf"),
        MimeType("application/vnd.android.package-archive", "apk"),
        MimeType("application/vnd.ant.fit", "fit"),
        MimeType("application/vnd.garmin.tcx+xml", "tcx"),
        MimeType("application/vnd.google-earth.kml+xml", "kml"),
        MimeType("application/vnd.google-earth.kmz", "kmz"),
        MimeType("application/vnd.sqlite3", "sqlite"),
        MimeType("application/x-tar", "tar"),
        MimeType("application/x-x509-ca-cert", "crt"),
        MimeType("application/x-xfig", "fig"),
        MimeType("application/zip", "zip"),
        MimeType("text/calendar", "ics", "icz"),
        MimeType("text/comma-separated-values", "csv"),
        MimeType("text/css", "css"),
    )

    /** Uses the file extension of a path or name, or the value itself if it has none. */
    private fun String.normalizeExtension(): String {
        val ext = FileUtils.getFileExtension(this)
        // The result is lowercased here and again by the callers, so case never affects matching:
        // "PNG" and "png" give the same mime type.
        return ext.ifEmpty { this }.lowercase(Locale.ROOT)
    }
}
