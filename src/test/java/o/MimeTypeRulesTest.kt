package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The mime type of a file (MimeTypes, used by the document picker and the file icons): found from
 * a path, a name or a bare extension in any case, the first category in order wins for an
 * extension listed twice, an unknown one gives the wildcard, and the type and extension checks
 * look in one category only.
 */
class MimeTypeRulesTest {

    @Test
    fun aPathANameAndABareExtensionGiveTheSameType() {
        assertEquals("image/jpeg", MimeTypes.getMimeType("/sdcard/My.Photos/trip.JPG"))
        assertEquals("image/jpeg", MimeTypes.getMimeType("photo.jpeg"))
        assertEquals("image/jpeg", MimeTypes.getMimeType("Jpg"))
        assertEquals("application/gpx+xml", MimeTypes.getMimeType("track.2024.gpx"))
        assertEquals("application/vnd.google-earth.kmz", MimeTypes.getMimeType("KMZ"))
    }

    @Test
    fun anExtensionInTwoCategoriesTakesTheFirst() {
        // 3gp is listed as audio and as video; audio comes first
        assertEquals("audio/3gpp", MimeTypes.getMimeType("clip.3gp"))
        assertEquals("video/mp4", MimeTypes.getMimeType("clip.mp4"))
        assertEquals("audio/mpeg", MimeTypes.getMimeType("voice.mp3"))
    }

    @Test
    fun anUnknownExtensionGivesTheWildcard() {
        assertEquals("*/*", MimeTypes.getMimeType("notes.xyz"))
        // a folder with a dot but a file without extension: the name itself is no known extension
        assertEquals("*/*", MimeTypes.getMimeType("/sdcard/maps.old/README"))
    }

    @Test
    fun typeAndExtensionChecksLookInTheirCategoryOnly() {
        assertTrue(MimeTypes.hasMimeType("IMAGE/PNG", MimeTypes.Category.IMAGE))
        assertFalse(MimeTypes.hasMimeType("image/png", MimeTypes.Category.VIDEO))
        assertTrue(MimeTypes.hasMimeType("audio/3gpp", MimeTypes.Category.AUDIO))
        assertFalse(MimeTypes.hasMimeType("audio/3gpp", MimeTypes.Category.VIDEO))
        assertTrue(MimeTypes.hasExtension("movie.3GP", MimeTypes.Category.VIDEO))
        assertTrue(MimeTypes.hasExtension("3gp", MimeTypes.Category.AUDIO))
        assertFalse(MimeTypes.hasExtension("photo.png", MimeTypes.Category.VARIOUS))
        assertTrue(MimeTypes.hasExtension("data.csv", MimeTypes.Category.VARIOUS))
    }
}
