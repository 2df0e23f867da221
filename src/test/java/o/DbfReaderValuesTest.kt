package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Calendar

/**
 * Values of a shapefile's attribute table as [DbfReader] reads them from the record bytes: numbers
 * that are blank, broken or too large, text padded with blanks and NULs in the reader's charset,
 * and dates blank, zeroed, in the short form or unreadable.
 */
class DbfReaderValuesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun blankBrokenOrTooLargeNumbersGiveZeroOrNaN() {
        val reader = reader(listOf(Field("COUNT", 'N', 11, 0), Field("AREA", 'N', 8, 2), Field("RATIO", 'F', 8, 3)),
                listOf(listOf("42", "3.25", "0.125"), listOf("12345678901", "abc", ""), listOf("", "", "")))
        val good = reader.readRecord(0)
        assertEquals(42, reader.parseValue(good, 0))
        assertEquals(3.25, reader.parseValue(good, 1) as Double, 1e-9)
        assertEquals(0.125, reader.parseValue(good, 2) as Double, 1e-9)
        // a whole number past the int range and a word are no numbers
        val broken = reader.readRecord(1)
        assertEquals(0, reader.parseValue(broken, 0))
        assertTrue((reader.parseValue(broken, 1) as Double).isNaN())
        val blank = reader.readRecord(2)
        assertEquals(0, reader.parseValue(blank, 0))
        assertTrue((reader.parseValue(blank, 1) as Double).isNaN())
        assertTrue((reader.parseValue(blank, 2) as Double).isNaN())
        reader.close()
    }

    @Test
    fun textLosesTrailingBlanksAndNulsInReadersCharset() {
        val cp1250 = Charset.forName("windows-1250")
        val name = "  Kočka".toByteArray(cp1250) + byteArrayOf(0, 0, 32, 32, 0)
        val file = dbf(listOf(Field("NAME", 'C', name.size, 0)), listOf(name))
        val reader = DbfReader(file.path, cp1250, false)
        // leading blanks stay, the č is read in the reader's charset
        assertEquals("  Kočka", reader.parseValue(reader.readRecord(0), 0))
        reader.close()
    }

    @Test
    fun blankZeroShortAndBrokenDates() {
        val reader = reader(listOf(Field("DAY", 'D', 8, 0)),
                listOf("20240229", "", "00000000", "99/12/31", "garbage!").map { listOf(it) })
        assertEquals(Triple(2024, Calendar.FEBRUARY, 29), ymd(reader.parseValue(reader.readRecord(0), 0)))
        assertNull(reader.parseValue(reader.readRecord(1), 0))
        assertEquals(Triple(1, Calendar.JANUARY, 1), ymd(reader.parseValue(reader.readRecord(2), 0)))
        // the short form "yy/MM/dd" is tried when the day isn't "yyyyMMdd"
        assertEquals(Triple(1999, Calendar.DECEMBER, 31), ymd(reader.parseValue(reader.readRecord(3), 0)))
        assertNull(reader.parseValue(reader.readRecord(4), 0))
        reader.close()
    }

    @Test
    fun fieldsAfterAFieldOfAnUnknownTypeKeepTheirValues() {
        val reader = reader(listOf(Field("ID", 'I', 4, 0), Field("NAME", 'C', 6, 0), Field("COUNT", 'N', 3, 0)),
                listOf(listOf("0007", "Anna", "42")))
        val record = reader.readRecord(0)
        assertEquals("  Anna", reader.parseValue(record, 1))
        assertEquals(42, reader.parseValue(record, 2))
        reader.close()
    }

    private fun ymd(value: Any?): Triple<Int, Int, Int> {
        val cal = Calendar.getInstance()
        cal.time = value as java.util.Date
        return Triple(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    }

    /** A reader of [records], each value right-aligned in its field. */
    private fun reader(fields: List<Field>, records: List<List<String>>): DbfReader {
        val bytes = records.map { values ->
            values.mapIndexed { i, v -> v.padStart(fields[i].length) }.joinToString("").toByteArray(Charsets.US_ASCII)
        }
        return DbfReader(dbf(fields, bytes).path, Charsets.US_ASCII, false)
    }

    class Field(val name: String, val type: Char, val length: Int, val decimals: Int)

    /** A dBase III file with [fields] and [records] (the bytes of each record's fields). */
    private fun dbf(fields: List<Field>, records: List<ByteArray>): File {
        val recordLength = 1 + fields.sumOf { it.length }
        val headerLength = 32 + 32 * fields.size + 1
        val buf = ByteBuffer.allocate(headerLength + recordLength * records.size + 1).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(0, 3)
        buf.putInt(4, records.size)
        buf.putShort(8, headerLength.toShort())
        buf.putShort(10, recordLength.toShort())
        fields.forEachIndexed { i, f ->
            val at = 32 + 32 * i
            f.name.toByteArray().forEachIndexed { j, b -> buf.put(at + j, b) }
            buf.put(at + 11, f.type.code.toByte())
            buf.put(at + 16, f.length.toByte())
            buf.put(at + 17, f.decimals.toByte())
        }
        buf.put(headerLength - 1, 0x0D)
        records.forEachIndexed { i, r ->
            val at = headerLength + recordLength * i
            buf.put(at, ' '.code.toByte())
            r.forEachIndexed { j, b -> buf.put(at + 1 + j, b) }
        }
        buf.put(buf.capacity() - 1, 0x1A)
        return tmp.newFile().apply { writeBytes(buf.array()) }
    }
}
