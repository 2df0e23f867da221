package o

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.nio.charset.Charset

/**
 * The charset of a shapefile's dbf for import ([ShapefileLoader.charsetFor]): the cpg beside the
 * shp names it, also in a folder whose name has a dot and for a two-digit part of ISO-8859.
 */
class ShapefileReadRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun cpgFoundInFolderWithDot() {
        val dir = tmp.newFolder("survey.2024")
        File(dir, "park.cpg").writeText("UTF-8")

        assertEquals(Charsets.UTF_8, ShapefileLoader.charsetFor(File(dir, "park.shp").absolutePath))
    }

    @Test
    fun cpgWithTwoDigitPartOfIso8859() {
        val dir = tmp.newFolder("data")
        File(dir, "park.cpg").writeText("8859-15")

        assertEquals(Charset.forName("ISO-8859-15"), ShapefileLoader.charsetFor(File(dir, "park.shp").absolutePath))
    }
}
