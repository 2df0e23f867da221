package o

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The attribute table of a shapefile layer (its DBF file): written with the layer's text,
 * whole-number and decimal columns and read back with the same names and values.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsDbfTableTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun attributeTableReadsBackAsWritten() {
        val file = File(tmp.root, "trees.dbf")
        val writer = DbfWriter(file.path)
        writer.setCharset(Charsets.UTF_8)
        writer.writeHeader(listOf(
                DbfField("NAME", 'C', 20, 0),
                DbfField("COUNT", 'N', 5, 0),
                DbfField("AREA", 'N', 10, 2)), 2)
        writer.writeRecord(listOf<Any>("Oak", 12, 3.5))
        writer.writeRecord(listOf<Any>("Lípa", 7, 120.25))
        writer.close()

        val reader = DbfReader(file.path, Charsets.UTF_8, false)
        assertEquals(2, reader.recordCount)
        assertEquals(3, reader.fieldCount)
        assertEquals("NAME", reader.getFieldName(0))
        assertEquals("INTEGER", reader.getFieldType(1))
        assertEquals("DOUBLE", reader.getFieldType(2))
        val first = reader.readRecord(0)
        assertEquals("Oak", reader.parseValue(first, 0))
        assertEquals(12, reader.parseValue(first, 1))
        assertEquals(3.5, reader.parseValue(first, 2) as Double, 1e-9)
        val second = reader.readRecord(1)
        assertEquals("Lípa", reader.parseValue(second, 0))
        assertEquals(120.25, reader.parseValue(second, 2) as Double, 1e-9)
        reader.close()
    }
}
