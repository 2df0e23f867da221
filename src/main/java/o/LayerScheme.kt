package o

import app.ReservedColumn

/**
 * Scheme of a data layer: the columns of its table in order, which of them holds the row id and
 * which the geometry, the geometry type and the coordinate system (SRID) of the geometries.
 * The columns "lg_attach" (attachments) and "lg_created" (time created) are kept by the app and,
 * like the id and the geometry, are not attributes the user edits.
 */
class LayerScheme : SerializableBase() {

    private val attributes = ArrayList<SchemeAttribute>()
    private var idColumn = ReservedColumn.ID.name
    private var geometryColumn = ReservedColumn.GEOMETRY.name
    private var geometryType: GeometryType? = null
    private var crsId = DEFAULT_CRS

    /* COLUMNS */

    /** Number of columns. */
    fun size(): Int = attributes.size

    /**
     * Attributes in column order; without [includeReserved] the id, geometry, attachments and
     * time-created columns are left out.
     */
    fun getAttributes(includeReserved: Boolean): List<SchemeAttribute> =
            attributes.filterIndexed { i, _ -> includeReserved || !isReserved(i) }

    /**
     * Attributes the user sees in column order: without [includePredefined] the id, geometry,
     * attachments and time-created columns are left out, without [includeHidden] the flagged ones.
     * Removed attributes are not kept in a scheme, so [includeRemoved] changes nothing.
     */
    fun getAttributes(includeHidden: Boolean, includePredefined: Boolean, includeRemoved: Boolean): MutableList<SchemeAttribute> =
            attributes.filterIndexed { i, a -> (includePredefined || !isReserved(i)) && (includeHidden || !a.isFlagged) }
                    .toMutableList()

    /** Name (id) of the attribute at [index]. */
    fun getAttributeId(index: Int): String = attributes[index].id

    /** Label of the attribute at [index]. */
    fun getAttrLabel(index: Int): String = attributes[index].getAlias()

    /** True when the column at [from] may take the place of the column at [to]. */
    fun canMove(from: Int, to: Int): Boolean = from in attributes.indices && to in attributes.indices
            && !isReserved(from) && !isReserved(to)

    /** The same as [getAttributes]. */
    fun getFields(includeReserved: Boolean): List<SchemeAttribute> = getAttributes(includeReserved)

    fun getAttribute(index: Int): SchemeAttribute = attributes[index]

    /** Index of the column [name] (compared without case), -1 if there is none. */
    fun indexOf(name: String?): Int = attributes.indexOfFirst { it.getName().equals(name, true) }

    fun getFieldIndex(name: String?): Int = indexOf(name)

    /** The attribute named [name] (outer blanks ignored), null when there is none. */
    fun findAttribute(name: String?): SchemeAttribute? = attributes.getOrNull(indexOf(name?.trim()))

    fun isDeleted(index: Int): Boolean = attributes[index].isDeleted

    fun setDeleted(index: Int, deleted: Boolean) {
        attributes[index].isDeleted = deleted
    }

    /**
     * Adds the attribute [name] labelled [description] of [type]: an enumeration as an
     * [EnumAttribute], a value measured or told of the layer as a [ComputedAttribute].
     */
    fun add(name: String, description: String, type: AttributeType) {
        addAttribute(when {
            type == AttributeType.ENUM -> EnumAttribute(name, description)
            type.isComputed() || type.isLayerInfo() -> ComputedAttribute(name, description, type)
            else -> SchemeAttribute(name, description, type)
        })
    }

    /** Gives the attribute at [index] the label [name]; its column keeps its name. */
    fun renameAttribute(index: Int, name: String) {
        attributes[index].setAlias(name)
    }

    fun getColumnName(index: Int): String = attributes[index].getName()

    fun getIdColumnIndex(): Int = indexOf(idColumn)

    fun getIdColumn(): String = idColumn

    fun getGeometryColumnIndex(): Int = indexOf(geometryColumn)

    fun getGeometryColumn(): String = geometryColumn

    fun getAttachIndex(): Int = indexOf(COLUMN_ATTACH)

    fun getCreatedIndex(): Int = indexOf(COLUMN_CREATED)

    private fun isReserved(index: Int): Boolean = index == getIdColumnIndex()
            || index == getGeometryColumnIndex() || index == getAttachIndex()
            || index == getCreatedIndex()

    /** Adds [attribute] as the last column, in place of a column of the same name. */
    fun addAttribute(attribute: SchemeAttribute) {
        val index = indexOf(attribute.getName())
        if (index >= 0) {
            attributes[index] = attribute
        } else {
            attributes.add(attribute)
        }
    }

    /**
     * Removes the column at [index]. When it is the geometry column and [clearGeometry] is set,
     * the scheme has no geometry type any more.
     */
    fun removeAttribute(index: Int, clearGeometry: Boolean): SchemeAttribute {
        if (clearGeometry && index == getGeometryColumnIndex()) {
            geometryType = null
        }
        return attributes.removeAt(index)
    }

    /** Moves the column at [from] to [to]; false when either is out of range. */
    fun moveAttribute(from: Int, to: Int): Boolean {
        if (from !in attributes.indices || to !in attributes.indices) {
            return false
        }
        attributes.add(to, attributes.removeAt(from))
        return true
    }

    /** Sets the id column; it is added as an integer column when the scheme has none of the name. */
    fun setIdColumn(name: String) {
        idColumn = name
        if (indexOf(name) < 0) {
            attributes.add(0, SchemeAttribute(name, name, AttributeType.INTEGER))
        }
    }

    /* GEOMETRY AND CRS */

    fun getGeometryType(): GeometryType? = geometryType

    /**
     * Sets the geometry column [column] and the type of its geometries; the column is added when
     * the scheme has none of the name.
     */
    fun setGeometryType(column: String, type: GeometryType?) {
        geometryColumn = column
        geometryType = type
        if (indexOf(column) < 0) {
            attributes.add(SchemeAttribute(column, column, AttributeType.GEOMETRY))
        }
    }

    fun getCrs(): Int? = crsId

    fun getCrsId(): Int = crsId

    fun setCrsId(crsId: Int) {
        this.crsId = crsId
    }

    /* WHOLE SCHEME */

    /** Makes this scheme a copy of [definition]; nothing changes for null. */
    fun setDefinition(definition: LayerScheme?) {
        definition ?: return
        attributes.clear()
        definition.attributes.mapTo(attributes) { it.copy() }
        idColumn = definition.idColumn
        geometryColumn = definition.geometryColumn
        geometryType = definition.geometryType
        crsId = definition.crsId
    }

    /** True when [other] has the same columns (names compared without case) in the same order. */
    fun isSameAs(other: LayerScheme?): Boolean {
        if (other == null || other.attributes.size != attributes.size) {
            return false
        }
        return attributes.indices.all {
            attributes[it].getName().equals(other.attributes[it].getName(), true)
        }
    }

    /**
     * Takes the columns of [other] (the table as the database has it): columns it lacks are
     * dropped, its new columns are added at the end, and the geometry and CRS are taken from it.
     * The attributes kept keep their labels and kinds.
     */
    fun merge(other: LayerScheme) {
        attributes.removeAll { own -> other.indexOf(own.getName()) < 0 }
        for (attr in other.attributes) {
            if (indexOf(attr.getName()) < 0) {
                attributes.add(attr.copy())
            }
        }
        if (other.getIdColumnIndex() >= 0) {
            idColumn = other.idColumn
        }
        if (other.geometryType != null) {
            geometryColumn = other.geometryColumn
            geometryType = other.geometryType
            crsId = other.crsId
        }
    }

    /**
     * Called once the scheme has been read from the database: helper columns that other GIS
     * programs add (named "qg__...") are flagged, so they are kept but not shown.
     */
    fun onSchemeRead() {
        for (attr in attributes) {
            if (attr.getName().startsWith("qg__")) {
                attr.isFlagged = true
            }
        }
    }

    /* STORAGE */

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        attributes.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            attributes.add(SchemeAttribute.readAttribute(r))
        }
        idColumn = r.readString()
        geometryColumn = r.readString()
        val type = r.readString()
        geometryType = if (type.isEmpty()) null else GeometryType.valueOf(type)
        crsId = r.readInt()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeInt(attributes.size)
        for (attr in attributes) {
            SchemeAttribute.writeAttribute(w, attr)
        }
        w.writeString(idColumn)
        w.writeString(geometryColumn)
        w.writeString(geometryType?.name ?: "")
        w.writeInt(crsId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerScheme) return false
        return attributes == other.attributes && idColumn == other.idColumn
                && geometryColumn == other.geometryColumn && geometryType == other.geometryType
                && crsId == other.crsId
    }

    override fun hashCode(): Int {
        var result = attributes.hashCode()
        result = 31 * result + idColumn.hashCode()
        result = 31 * result + geometryColumn.hashCode()
        result = 31 * result + (geometryType?.hashCode() ?: 0)
        return 31 * result + crsId
    }

    override fun toString(): String =
            "LayerScheme(columns=$attributes, id=$idColumn, geometry=$geometryColumn $geometryType, crs=$crsId)"

    companion object {

        /** Column of the attachments of a feature. */
        const val COLUMN_ATTACH = "lg_attach"

        /** Column of the time a feature was created. */
        const val COLUMN_CREATED = "lg_created"

        /** WGS 84. */
        const val DEFAULT_CRS = 4326
    }

    /* NAME AND FILE OF AN IMPORTED SCHEME (not stored) */

    private var name = ""

    private var fileName = ""

    /** Name of the layer this scheme is read for (the file's name at first). */
    fun name(): String = name

    fun setName(name: String) {
        this.name = name
    }

    /** Path of the file the scheme was read from, empty if none. */
    fun fileName(): String = fileName

    fun setFileName(fileName: String) {
        this.fileName = fileName
    }
}
