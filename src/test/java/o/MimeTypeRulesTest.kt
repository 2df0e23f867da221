package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The mime type of a file (MimeTypes2, used by the document picker and the file icons): found from
 * a path, a name or a bare extension in any case, the first category in order wins for an
 * extension listed twice, an unknown one gives the wildcard, and the type and extension checks
 * look in one category only.
 */
class MimeTypeRulesTest {

    @Test
    fun aPathANameAndABareExtensionGiveTheSameType() {
        assertEquals("image/jpeg", MimeTypes2.getMimeType("/sdcard/My.Photos/trip.JPG"))
        assertEquals("image/jpeg", MimeTypes2.getMimeType("photo.jpeg"))
        assertEquals("image/jpeg", MimeTypes2.getMimeType("Jpg"))
        assertEquals("application/gpx+xml", MimeTypes2.getMimeType("track.2024.gpx"))
        assertEquals("application/vnd.google-earth.kmz", MimeTypes2.getMimeType("KMZ"))
    }

    @Test
    fun anExtensionInTwoCategoriesTakesTheFirst() {
        // 3gp is listed as audio and as video; audio comes first
        assertEquals("audio/3gpp", MimeTypes2.getMimeType("clip.3gp"))
        assertEquals("video/mp4", MimeTypes2.getMimeType("clip.mp4"))
        assertEquals("audio/mpeg", MimeTypes2.getMimeType("voice.mp3"))
    }

    @Test
    fun anUnknownExtensionGivesTheWildcard() {
        assertEquals("*/*", MimeTypes2.getMimeType("notes.xyz"))
        // a folder with a dot but a file without extension: the name itself is no known extension
        assertEquals("*/*", MimeTypes2.getMimeType("/sdcard/maps.old/README"))
    }

    @Test
    fun typeAndExtensionChecksLookInTheirCategoryOnly() {
        assertTrue(MimeTypes2.hasMimeType("IMAGE/PNG", MimeTypes2.Category.IMAGE))
        assertFalse(MimeTypes2.hasMimeType("image/png", MimeTypes2.Category.VIDEO))
        assertTrue(MimeTypes2.hasMimeType("audio/3gpp", MimeTypes2.Category.AUDIO))
        assertFalse(MimeTypes2.hasMimeType("audio/3gpp", MimeTypes2.Category.VIDEO))
        assertTrue(MimeTypes2.hasExtension("movie.3GP", MimeTypes2.Category.VIDEO))
        assertTrue(MimeTypes2.hasExtension("3gp", MimeTypes2.Category.AUDIO))
        assertFalse(MimeTypes2.hasExtension("photo.png", MimeTypes2.Category.VARIOUS))
        assertTrue(MimeTypes2.hasExtension("data.csv", MimeTypes2.Category.VARIOUS))
    }
}
