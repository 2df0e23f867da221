package o

import org.geotools.dbffile.DbfFileException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/**
 * The field widths of a shapefile's attribute table as [DbfWriter] keeps them: a number too wide
 * for its field is written as zero, decimals are rounded, text is cut to the field, logical values
 * are T, F or blank, and the fields after each stay in place; records that don't match the header
 * are refused.
 */
class DbfWriterFieldLimitsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun tooWideNumbersAreZeroAndDecimalsRounded() {
        val reader = written(listOf(DbfField("COUNT", 'N', 3, 0), DbfField("AREA", 'N', 6, 2), DbfField("TAG", 'C', 3, 0)),
                listOf(listOf<Any>(12345, 1234.567, "end"), listOf<Any>(99999L, 3.14159, "end"), listOf<Any>(-12, -0.005, "end")))
        val wide = reader.readRecord(0)
        assertEquals(0, reader.parseValue(wide, 0))
        assertEquals(0.0, reader.parseValue(wide, 1) as Double, 0.0)
        assertEquals("end", reader.parseValue(wide, 2))
        val long = reader.readRecord(1)
        assertEquals(0, reader.parseValue(long, 0))
        assertEquals(3.14, reader.parseValue(long, 1) as Double, 1e-9)
        assertEquals("end", reader.parseValue(long, 2))
        val negative = reader.readRecord(2)
        assertEquals(-12, reader.parseValue(negative, 0))
        assertEquals(-0.01, reader.parseValue(negative, 1) as Double, 1e-9)
        reader.close()
    }

    @Test
    fun textIsCutToItsFieldAndLogicalsAreTfOrBlank() {
        val reader = written(listOf(DbfField("NAME", 'C', 5, 0), DbfField("OPEN", 'L', 1, 0), DbfField("TAG", 'C', 3, 0)),
                listOf(listOf<Any?>("Stromovka", true, "end"), listOf<Any?>("Oak", "0", "end"), listOf<Any?>("", "", "end")))
        val first = reader.readRecord(0)
        assertEquals("Strom", reader.parseValue(first, 0))
        assertEquals("T", reader.parseValue(first, 1))
        assertEquals("end", reader.parseValue(first, 2))
        val second = reader.readRecord(1)
        assertEquals("Oak", reader.parseValue(second, 0))
        assertEquals("F", reader.parseValue(second, 1))
        val third = reader.readRecord(2)
        assertEquals("", reader.parseValue(third, 0))
        assertEquals(" ", reader.parseValue(third, 1))
        assertEquals("end", reader.parseValue(third, 2))
        reader.close()
    }

    @Test
    fun recordBeforeHeaderOrWithWrongFieldCountIsRefused() {
        val early = DbfWriter(File(tmp.root, "early.dbf").path)
        assertThrows(DbfFileException::class.java) { early.writeRecord(listOf<Any>("Oak")) }
        early.close()

        val writer = DbfWriter(File(tmp.root, "count.dbf").path)
        writer.writeHeader(listOf(DbfField("NAME", 'C', 5, 0), DbfField("COUNT", 'N', 3, 0)), 1)
        assertThrows(DbfFileException::class.java) { writer.writeRecord(listOf<Any>("Oak")) }
        writer.close()
    }

    /** [records] written under [fields] in UTF-8, opened for reading. */
    private fun written(fields: List<DbfField>, records: List<List<Any?>>): DbfReader {
        val file = File(tmp.root, "table.dbf")
        val writer = DbfWriter(file.path)
        writer.setCharset(Charsets.UTF_8)
        writer.writeHeader(fields, records.size)
        for (record in records) writer.writeRecord(record)
        writer.close()
        return DbfReader(file.path, Charsets.UTF_8, false)
    }
}
