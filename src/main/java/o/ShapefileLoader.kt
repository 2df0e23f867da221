/*
 * Reads a shapefile together with its .dbf, .cpg and .prj files, which are found by swapping the
 * extension of the given path. readSchema takes the geometry type from the first shape that
 * converts and adds the .dbf columns that pass validation. load pairs each shape with its
 * attribute record and maps columns into a caller's schema through a name-to-index map. When
 * asked, it also copies attachment files into the current project. The companion object resolves
 * the .dbf charset from the .cpg text or from the .dbf itself, and resolves the coordinate system
 * from the .prj text.
 */
package o

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.ParseException
import java.util.Locale
import app.Logger4
import o.AttributeType as FieldType
import o.GeoItem as SchemaRecord
import o.GeometryType as GeometryResult
import o.LayerScheme as Schema
import o.NoSpaceValidator as AttributeValidator

/**
 * Class to read shapefile data from filesystem.
 */
class ShapefileLoader(private val path: String, private val charset: Charset, private val forceCharset: Boolean) {

	/**
	 * Set by load to the number of .dbf records minus the number of shapes, e.g. 10 records and 8
	 * shapes give 2. It can be negative, and it stays 0 when no .dbf exists.
	 */
	var extraFields: Int = 0
		private set

	/**
	 * Counts .dbf columns left out of a schema. It is never reset, and load adds to it as well
	 * because load calls readSchema.
	 */
	var skipped: Int = 0
		private set

	/**
	 * Parses shapefile to retrieve schema.
	 * @return Schema.
	 */
	@Throws(IOException::class)
	fun readSchema(): Schema? {
		val files = shapeFiles(path)

		// read geometry information
		val stream = FileInputStream(files[0])
		// The stream is closed in finally even if parsing throws; only the first element of the
		// parsed pair is used here.
		val geometries = try {
			val reader = ShapeFileReader(stream)
			reader.parse(CoordinateConverter(), 5).first as DataGroupNode
		} finally {
			stream.close()
		}
		require(geometries.geometryCount != 0) { "Cannot load required geometries" }

		var geomResult: GeometryResult? = null
		// Shapes are tried in order and the first one that converts sets the geometry type; a
		// failure is only logged, so one bad shape does not stop the scan.
		for (i in 0 until geometries.geometryCount) {
			var geom: Geometry? = null
			try {
				geom = geometries.getGeometryN(i)
				geomResult = ShapefileSupport.instance.convert(geom)
				break
			} catch (e: Exception) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.WARN.priority) {
					Logger4.w(
						e, LogFormatter.format(logger, null),
						"readSchema(), invalid geometry, geom:" +
							(if (geom != null) "${geom.type}, ${geom.pointCount()}, ${geom.geometryCount}" else "null")
					)
				}
			}
		}

		// The result is null rather than an exception when no shape converted.
		if (geomResult == null) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(logger, null), "readSchema(), unable to obtain scheme", *emptyArray<Any?>())
			}
			return null
		}

		// read attributes information
		val mode = Schema()
		val database = openDbf(files[1], charset)
		// Without a .dbf the schema holds only the geometry attribute.
		if (database != null) {
			for (i in 0 until database.fieldCount) {
				val geomType = FieldType.fromName(database.getFieldType(i))
				val name = database.getFieldName(i)
				// Names rejected by the validator and a column called GEOMETRY in any letter case
				// are dropped and counted.
				if (!AttributeValidator.isValid(name) || name.uppercase() == "GEOMETRY") {
					skipped++
					continue
				}
				mode.addAttribute(name, geomType)
			}
			database.close()
		}

		mode.addGeometry(FieldType.GEOMETRY.name, geomResult)

		return mode
	}

	/**
	 * Reads shapes and their attributes.
	 * @param mode Output schema.
	 * @param headers Map, key is the name of column, value is the index of column in [mode].
	 * @param provideAttachments If true, will consider attachments in shp archive.
	 * @return List of [SchemaRecord].
	 * @throws IOException
	 * @throws ParseException
	 */
	@Throws(IOException::class, ParseException::class)
	fun load(mode: Schema, headers: HashMap<String, Int>, provideAttachments: Boolean): ArrayList<SchemaRecord> {
		val files = shapeFiles(path)

		val geometryStream = FileInputStream(files[0])
		val parse = try {
			val geometryReader = ShapeFileReader(geometryStream)
			geometryReader.readAll(CoordinateConverter())
		} finally {
			geometryStream.close()
		}
		val attributeReader = openDbf(files[1], charset)
		val geometries = parse.first as DataGroupNode
		val indexes = parse.second as List<Int>

		if (attributeReader != null) {
			extraFields = attributeReader.recordCount - geometries.geometryCount
		}

		val result = ArrayList<SchemaRecord>()
		// With no .dbf, each shape becomes a record that holds only its geometry.
		if (attributeReader == null) {
			for (i in 0 until geometries.geometryCount) {
				val record = SchemaRecord()
				record.geometry = geometries.getGeometryN(i)
				result.add(record)
			}
			return result
		}
		try {
		val headerCount = attributeReader.fieldCount
		val databaseRecords = ArrayList<ByteArray>()
		// Every record is read, but only those whose number is in indexes are kept, in file order,
		// so the i-th kept record pairs with the i-th shape.
		for (i in 0 until attributeReader.recordCount) {
			val record = attributeReader.readRecord(i)
			if (indexes.contains(i)) {
				databaseRecords.add(record)
			}
		}
		// Parses the files a second time to learn the types the archive declares, which are used
		// below to convert values that differ from the target schema.
		val archivedSchema = readSchema()
		for (i in 0 until geometries.geometryCount) {
			val record = SchemaRecord()
			val geometry = geometries.getGeometryN(i)
			// A shape without a matching record gets no attribute values, only its geometry.
			val line = databaseRecords.getOrNull(i)
			for (header in 0 until headerCount) {
				var headerName = attributeReader.getFieldName(header)
				// Renamed so that headers is looked up under lg_attach for this column.
				if (provideAttachments && headerName == "Attachment") {
					headerName = "lg_attach"
				}
				val schemaIndex = (headers[headerName] ?: -1)
				if (schemaIndex < 0 || line == null) {
					continue
				}
				var value = attributeReader.parseValue(line, header)

				// The value is a comma-separated list of file names. Each name is looked up next
				// to the .shp, else under an attachments folder by its encoded name, then copied
				// into the project's attachments directory and replaced by a relative path. A
				// blank value encodes as an empty list.
				if (provideAttachments && schemaIndex == mode.getAttachmentsIndex()) {
					// correct image paths and copy them to Attachments dir
					value = value.toString().takeIf { it.isNotBlank() }
						?.split(",")?.mapNotNull { fileName ->
							val fullName = FileHelper.encode(fileName)
							val sourceDir = File(files.firstOrNull()?.parent ?: "")
							var temp = File(files.firstOrNull()?.parent, fileName).let { if (FileHelper.isFile(it)) it else null } ?: File(
								files.firstOrNull()?.parent, "Attachments".lowercase() + "/$fullName"
							)
							// Throws NullPointerException when no project is current.
							val dir = ProjectManager.getInstance().currentProject()!!.getAttachmentsDir().absolutePath
							val dest = File("$dir/${fullName}")
							// A file whose canonical source or target path lies outside its base
							// directory is dropped from the list and not copied.
							if (!isInside(sourceDir, temp) || !isInside(File(dir), dest)) {
								return@mapNotNull null
							}
							FileHelper.copy(temp, dest)
							"./${"Attachments".lowercase()}/$fullName"
						}?.map { s ->
							val c = Attachment()
							c.url = s
							c
						}?.let { AttachmentCounter.encode(it).text() } ?: AttachmentCounter.encode(emptyList()).text()
				} else if (provideAttachments) {
					val archivedType = archivedSchema?.getAttribute(headerName)?.getType()
					if (archivedType != null && archivedType != mode.getAttribute(schemaIndex)?.getType()) {
						// Converts the value from the archive's declared type to the target
						// column's type.
						value = ValueMerger.merge(value, archivedSchema?.getAttribute(headerName)?.getType()!!, mode.getAttribute(schemaIndex)?.getType()!!)
					}
				}
				// Values are stored under the schema's name for the column, not under the .dbf
				// name.
				record.setValue(mode.getName(schemaIndex), value)
			}
			record.geometry = geometry
			result.add(record)
		}
		} finally {
			attributeReader.close()
		}
		return result
	}

	/**
	 * @param path Path to dbf/shapefile.
	 * @param charset Charset for dbf.
	 * @return Dbf reader if exists, otherwise null.
	 */
	private fun openDbf(path: File?, charset: Charset): DbfReader? {
		return if (path!!.exists()) DbfReader(path.absolutePath, charset, forceCharset) else null
	}

	/**
	 * Compares canonical paths by name elements, so /a/b/c is inside /a/b but /a/bc is not.
	 */
	private fun isInside(base: File, file: File): Boolean {
		val basePath = base.canonicalFile.toPath()
		return file.canonicalFile.toPath().startsWith(basePath)
	}

	companion object FilePaths {
		const val MAX_FIELDS: Int = 8

		private fun shapeFiles(path: String): Array<File?> {
			val files = arrayOfNulls<File>(4)
			// Splits at the last separator, and base is cut at the last dot. For example,
			// /a/b/c.shp gives dir "/a/b/", name "c.shp" and dbf /a/b/c.dbf.
			val dir = path.substring(0, path.lastIndexOf(File.separatorChar) + 1)
			val name = path.substring(path.lastIndexOf(File.separatorChar) + 1)
			val index = name.lastIndexOf(".")
			// Only a name with no dot is rejected; the base is whatever comes before the last dot.
			require(index != -1) { "Filename must end in '.shp'" }
			files[0] = File("$dir$name")
			val base = name.substring(0, index)
			files[1] = File("$dir$base.dbf")
			files[2] = File("$dir$base.cpg") // ESRI character set name
			files[3] = File("$dir$base.prj")
			return files
		}

		/**
		 * A .cpg name that the lookup recognises wins; otherwise the charset comes from the .dbf,
		 * and null means neither source gave one.
		 */
		fun charsetFor(path: String): Charset? {
			val files = shapeFiles(path)
			readCpgLine(files[2])?.let { String -> ShapefileSupport.instance.lookup(String) }?.let { charset -> return charset }

			val dbf = files[1]
			val charset = if (dbf!!.exists()) DbfReader.getCharset(dbf.absolutePath) else null
			return charset
		}

		/**
		 * Tries to parse file content as character set name.
		 * @param cpg File with the character set name.
		 * @return Character set name, or null.
		 */
		private fun readCpgLine(cpg: File?): String? {
			if (!cpg!!.exists()) return null

			var code = ""
			try {
				// Only the first line is read; a read error is logged and leaves code empty, so
				// the method returns null.
				BufferedReader(FileReader(cpg)).use { file -> code = file.readLine() ?: "" }
			} catch (e: IOException) {
				val logger = LogCategory.default
				if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
					Logger4.e(e, LogFormatter.format(logger, null), "")
				}
			}

			if (code.isEmpty()) return null
			val c = code.trim { it <= ' ' }
			try {
				val number = c.toInt()
				// Numbers in these ranges become code page names, e.g. 1251 gives CP1251; other
				// numbers fall through the checks below.
				if ((number in 437..950) || (number in 1250..1258)) {
					return String.format("CP%d", number)
				}
			} catch (e: java.lang.NumberFormatException) {
				// ignore exception
			}
			if (c.startsWith("8859")) {
				// Both 8859-5 and 88595 give ISO-8859-5; digits after the prefix are kept up to
				// the first non-digit.
				return if (c.length > 4 && c[4] == '-') String.format("ISO-8859-%s", c.substring(5).takeWhile { it.isDigit() })
				else String.format("ISO-8859-%s", c.substring(4).takeWhile { it.isDigit() })
			}
			if (c.lowercase(Locale.getDefault()).startsWith("utf-8") || c.lowercase(Locale.getDefault()).startsWith("utf8")) {
				return "UTF-8"
			}
			if (c.lowercase(Locale.getDefault()).startsWith("ansi 1251")) {
				return "CP1251"
			}
			// Any other text is returned trimmed but otherwise unchanged.
			return c
		}

		fun readCrs(file: File): CrsEntity? {
			if (!file.exists()) {
				return null
			}

			val text = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 8192).use { br ->
				ProjectionParser.parse(br.readText())
			}
			// Null when parsing yields nothing, when the repository is null, or when no entry has
			// that name.
			return text?.let { projection -> CrsHelper.getManager().repository?.findByName(projection) }
		}
	}
}
