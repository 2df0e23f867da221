package app

import o.ListItem
import o.Location2
import o.AppContext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import o.GeometryType
import com.dradenia.locus.core.R
import o.Layer
import o.LayerType
import o.LayerData
import o.Graphic
import o.IntParser
import o.Labels
import o.LineSymbolizer
import o.ObjectReader
import o.ObjectWriter
import o.PointSymbolizer
import o.PolygonSymbolizer
import o.Rule
import o.RuleSet
import o.SerializableBase
import o.StringUtils
import o.Symbolizer
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementUnion
import org.simpleframework.xml.Order
import org.simpleframework.xml.core.Commit
import java.nio.charset.Charset

/**
 * Object for persisting Database layer definition.
 */
@Order(elements = ["id", "label", "alias", "geometry", "crs", "encoding", "attributes", "attrPrimary",
    "attrSecondary", "labelsOnMap"])
@Suppress("unused")
class LayerDb(

    @field:Element(name = "id")
    private var id: String = "",

    @field:Element(name = "label")
    private var layerId: String = "",

    @field:Element(name = "alias", required = false)
    private var alias: String = "",

    @field:Element(name = "geometry")
    private var geometryType: GeometryType? = null,

    @field:Element(name = "crs", required = false)
    private var crs: Int = Settings.getDefaultCrs().getValue().toInt(),

    @field:Element(name = "encoding")
    private var encoding: Charset = Charset.defaultCharset(),

    @field:Element(name = "attributes")
    private var scheme: TableScheme? = null,

    @field:Element(name = "attrPrimary", required = false)
    private var primaryAttributeId: String = "",

    @field:Element(name = "attrSecondary", required = false)
    private var secondaryAttributeId: String = "",

    @field:Element(name = "labelsOnMap", required = false)
    private var labels: Labels = Labels(),

    // element for simple / rule based style
    @field:ElementUnion(
            value = [
                Element(name = "geometryStyle", type = RuleSet.Basic::class),
                Element(name = "FeatureTypeStyle", type = RuleSet.Rules::class)])
    private var styleMode: RuleSet = RuleSet.Basic(listOf(PointSymbolizer())))
    : Layer(id, LayerType.DATABASE), LayerData {

    /**
     * revision, timestamp, mode, symbol and metadata are not XML elements. Only the binary
     * writeObject/readObject persist revision, timestamp, metadata and mode, and none of them take
     * part in equals or hashCode.
     */
    private var revision = Commander.nextRevision()
    private var timestamp = System.currentTimeMillis()
    private var mode = EditMode.EDITABLE
    private var symbol = Symbol()
    private var metadata = Metadata()

    /**
     * Constructor as a wrapper around the [TableSource] class.
     */
    constructor(layerId: String, scheme: TableScheme?, encoding: Charset, e: TableSource) : this(id = "", layerId = "") {
        // The primary constructor leaves id empty. setTableId copies a non-empty layerId into id,
        // while an empty layerId only logs and leaves id empty, so isValid then fails.
        this.layerId = layerId
        setTableId(layerId)
        this.scheme = scheme
        this.encoding = encoding
        setSource(e)
    }

    /* ID CALLS */

    override fun getId(): String {
        return id
    }

    override fun setId(id: String) {
        this.id = id
    }

    /* ALIAS CALLS */

    fun getAlias(): String {
        return alias
    }

    fun setAlias(alias: String) {
        this.alias = alias
    }

    /**
     * Encoding of the layer data.
     * @return current encoding
     */
    fun getEncoding() = encoding

    /**
     * Set new current encoding.
     * @param encoding new encoding to be set
     */
    fun setEncoding(encoding: Charset) {
        this.encoding = encoding
    }

    /**
     * Table scheme assigned to current layer.
     * @return table scheme assigned to current layer
     */
    fun getScheme() = scheme

    /**
     * Set new scheme to current [LayerDb].
     * @param scheme new table scheme to be assigned
     */
    fun setScheme(scheme: TableScheme?) {
        this.scheme = scheme
    }

    /**
     * Get object with information about labeling.
     * @return labels reference
     */
    fun getLabels() = labels

    /**
     * @return get assigned primary attribute ID
     */
    fun getPrimaryAttributeId() = primaryAttributeId

    /**
     * Set new value of attribute ID that should be used as primary label.
     * @param primaryAttributeId new primary attribute ID
     */
    fun setPrimaryAttributeId(primaryAttributeId: String) {
        this.primaryAttributeId = primaryAttributeId
    }

    /**
     * Get ID of secondary attribute.
     * @return ID of secondary attribute
     */
    fun getSecondaryAttributeId(): String {
        return secondaryAttributeId
    }

    /**
     * Set new style for the layer.
     */
    fun setStyleMode(styleMode: RuleSet) {
        this.styleMode = styleMode
    }

    /**
     * Get style for the layer.
     */
    fun getStyleMode() = styleMode

    /* OVERRIDDEN CALLS */

    override fun beforeXmlSerialization(map: Map<String, Any>) {
        // geometryType and crs are refreshed from the scheme only here, so between serializations
        // they may not match the scheme. Without a scheme, crs falls back to the default setting.
        super.beforeXmlSerialization(map)

        // set current geometryType from associated scheme. This value is being used for style
        // selection
        this.geometryType = scheme?.getGeometryType()

        // set new value for coordinate system ID just before serialization
        this.crs = scheme?.getCrs() ?: Settings.getDefaultCrs().getValue().toInt()
    }

    /**
     * Simple XML calls this after deserialization. The geometryType read from XML is pushed into
     * the scheme's geometry column, and an empty GeometryStyle is replaced by one default symbol
     * matching that type.
     */
    @Commit
    fun afterXmlDeserialization() {
        // pass geometry type to the scheme
        scheme?.addGeometry(ReservedColumn.GEOMETRY.name, geometryType)

        // create default symbol if geometry style is empty
        val geometryToLoad = (styleMode as? RuleSet.Basic)
                ?.rules?.isEmpty() ?: false
        if (geometryToLoad) {
            val defaultSymbol = when (geometryType) {
                GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> LineSymbolizer()
                GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> PolygonSymbolizer()
                else -> PointSymbolizer()
            }
            styleMode = RuleSet.Basic(listOf(defaultSymbol))
        }
    }

    /**
     * Current edit mode.
     * @return current edit mode
     */
    fun getEditMode(): EditMode {
        return mode
    }

    /**
     *  Set current edit mode.
     * @param mode new mode to be set
     */
    fun setEditMode(mode: EditMode) {
        this.mode = mode
    }

    /**
     * Symbol used for drawing of layer preview.
     */
    fun getSymbol(): Symbol {
        return symbol
    }

    /**
     * Metadata of the layer.
     */
    fun getMetadata(): Metadata {
        return metadata
    }

    /**
     * @return title of current layer
     */
    override fun getTitle(): String {
        return layerId
    }

    /**
     * Method validates if current layer is valid (all required parameters are filled).
     * @return Returns 'true' if object is valid, 'false' otherwise
     */
    override fun isValid(): Boolean {
        // Checks run in order: title, id, scheme. The first failure is logged and ends the check.
        if (!StringUtils.hasText(layerId)) {
            Logger4.w("isValid(), missing valid layer title")
            return false
        }
        if (!StringUtils.hasText(getId())) {
            Logger4.w("isValid(), missing valid tableID value")
            return false
        }
        if (scheme == null) {
            Logger4.w("isValid(), missing table scheme")
            return false
        }
        return true
    }

    /**
     * @return locations loaded from the layer source
     */
    override fun getLocations(): Array<Location2>? {
        return getSource()?.loadLocations(this)
    }

    /**
     * Label of current layer: alias if set, otherwise title.
     */
    fun getDisplayName(): String {
        // An alias holding only whitespace counts as unset.
        return if (alias.isBlank()) layerId else alias
    }

    /**
     * Set first field of the scheme as secondary attribute in case no primary attribute is set.
     */
    fun setDefaultAttributes() {
        // Only applies when no primary attribute is set. The result is empty when there is no
        // scheme or the scheme has no fields.
        if (primaryAttributeId.isBlank()) {
            secondaryAttributeId = getFirstFieldName()
        }
    }

    private fun getFirstFieldName(): String {
        val scheme = scheme
        if (scheme == null) {
            return ""
        }

        return scheme.getAttributes(false)?.let {
            it.getOrNull(0)?.getName()
        } ?: ""
    }

    /**
     * Set new table ID.
     * @return returns TRUE if new ID was set
     */
    fun setTableId(title: String): Boolean {
        // Only an empty string is rejected; a whitespace-only title is accepted.
        return if (title.isEmpty()) {
            Logger4.w("setTableId($title), invalid parameter")
            false
        } else {
            setId(title)
            true
        }
    }

    /**
     * @return 'true' if layer may be edited
     */
    fun isEditable(): Boolean {
        return mode == EditMode.EDITABLE
    }

    /**
     * @return 'true' if layer is locked
     */
    fun isLocked(): Boolean {
        return mode == EditMode.LOCKED
    }

    /**
     * @return 'true' if layer is read only
     */
    fun isReadOnly(): Boolean {
        return mode == EditMode.READ_ONLY
    }

    /**
     * Count of items available in the layer source.
     */
    fun getItemsCount(): Int {
        // Requires a source; a null source throws.
        return getSource()!!.getDataProvider().countItems(this)
    }

    /**
     * Set new title of the layer.
     * @param layerId new title
     * @return returns TRUE if new title was set
     */
    fun setTitle(layerId: String): Boolean {
        return if (layerId.isEmpty()) {
            Logger4.w("setTitle($layerId), invalid parameter")
            false
        } else {
            this.layerId = layerId
            true
        }
    }

    /**
     * Remove given attribute ID from attribute and label settings.
     * @param ids attribute ID to remove
     */
    fun removeAttribute(ids: String) {
        // remove possible old IDs
        val tmpColumn1 = if (primaryAttributeId == ids) null else primaryAttributeId
        // A removed primary attribute is replaced by the first scheme field, while a removed
        // secondary or label attribute becomes empty. With primary "A", ids "A" and first field
        // "NAME", primary becomes "NAME".
        this.primaryAttributeId = tmpColumn1 ?: getFirstFieldName()

        val tmpColumn2 = if (secondaryAttributeId == ids) null else secondaryAttributeId
        this.secondaryAttributeId = tmpColumn2 ?: ""

        val labels = labels
        val txtPrimary = labels.attributeId
        labels.attributeId = (if (txtPrimary == ids) null else txtPrimary) ?: ""
    }

    /**
     * Set activity enable on map (if is enabled, layer is painted on the map, otherwise not).
     * @param active this should reflect if item is painted on the map
     */
    override fun setActive(active: Boolean, removeCache: Boolean) {
        // The same key registers the map item and later removes it.
        val scheme = getMapItemsKey()

        if (active) {
            // reload source for this layer
            getSource()!!.reload(this)

            // register layer item on the map
            val list = AppContext.getMapItemManager()
            // The source is reloaded before the map item is created, and its content is refreshed
            // only after the item is registered.
            val param = MapItemLayer(getSource()!!, this)
            setMapItem(param)
            list.addItem(scheme, param)

            getSource()!!.refreshContent()
        } else AppContext.getMapItemManager().removeItem(scheme)
    }

    /**
     * Get preview bitmap based on current layer style.
     */
    fun createPreview(): Bitmap? {
        // build styles for symbol to draw
        val symSize = try {
            // Reflection wraps failures of the invoked method in InvocationTargetException;
            // rethrowing the cause lets the original exception propagate.
            Class.forName("o.access\$300").getMethod("read", Float::class.java).invoke(null, 32f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val symMarginPx = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.java).invoke(null, 4f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Truncated to whole pixels. createBitmap throws when the size is zero or negative. With a
        // size of 32 and a margin of 4 the icon is 32x32 px, the line runs from (4,28) to (28,4)
        // and the point is centred at (16,16).
        val finalSymbolSize = symSize.toInt()
        val finalMarginPx = symMarginPx.toInt()

        // make a new empty icon
        val result = Bitmap.createBitmap(finalSymbolSize, finalSymbolSize, Bitmap.Config.ARGB_8888)

        // build canvas to borrow graphics
        val canvas = Canvas(result)

        // load current style
        val rules = (styleMode as? RuleSet.Basic)?.symbolizers
                ?: (styleMode as? RuleSet.Rules)?.rules
                        ?.firstOrNull()?.symbolizers
                ?: return null

        // set rules to symbol, all sizes in pixels
        val previousModes = rules.map { it.mode }
        for (item in rules) {
            // These symbolizers are the objects held by styleMode, so their units are restored
            // after the preview is drawn.
            item.mode = Symbolizer.Mode.PIXEL
        }
        symbol.setSymbolizers(rules)

        // decide how to draw icon
        when (scheme?.getGeometryType()) {
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> {
                val path = Path().apply {
                    moveTo(finalMarginPx.toFloat(),
                            (finalSymbolSize - finalMarginPx).toFloat())
                    lineTo((finalSymbolSize - finalMarginPx).toFloat(),
                            finalMarginPx.toFloat())
                }
                symbol.drawLine(canvas, path)
            }
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> {
                val path = Path().apply {
                    moveTo(finalMarginPx.toFloat(), finalMarginPx.toFloat())
                    lineTo((finalSymbolSize - finalMarginPx).toFloat(),
                            finalMarginPx.toFloat())
                    // A doubled margin (shl 1) insets these corners, giving a skewed quad. With
                    // size 32 and margin 4 it runs (4,4) -> (28,4) -> (24,24) -> (8,28) and closes
                    // back at (4,4).
                    lineTo((finalSymbolSize - (finalMarginPx shl 1)).toFloat(),
                            (finalSymbolSize - (finalMarginPx shl 1)).toFloat())
                    lineTo((finalMarginPx shl 1).toFloat(),
                            (finalSymbolSize - finalMarginPx).toFloat())
                    lineTo(finalMarginPx.toFloat(), finalMarginPx.toFloat())
                }
                symbol.drawArea(canvas, path)
            }
            GeometryType.POINT, GeometryType.MULTIPOINT -> {
                val xy = finalSymbolSize * 0.5f
                symbol.drawPoint(canvas, xy, xy)
            }
            else -> {}
        }
        rules.forEachIndexed { i, item -> item.mode = previousModes[i] }

        // return generated bitmap
        return result
    }

    /**
     * Fill given item with title, alias and preview icon of the layer.
     */
    override fun fillItem(target: ListItem) {
        // write simple properties
        target.setTitle(layerId)
        target.setDescription(if (alias.isBlank()) "" else alias)

        // write general icon properties
        val img = createPreview() ?: R.drawable.ic_exclamation_circle
        // No preview falls back to a drawable resource id.
        target.setIcon(img)
    }

    /**
     * Get geometry type of current layer.
     * @return layer geometry type
     */
    fun getGeometryType(): GeometryType? = scheme?.getGeometryType()

    /**
     * Update table with results from the database based on current table scheme.
     * @param targetTable target table to be updated
     * @return returns updated [Table]
     */
    fun updateTable(targetTable: Table = Table(scheme!!)): Table {
        // load table scheme settings
        val scheme = scheme!!
        // Both the default table and this line require a scheme; a null scheme throws here.
        val schemeFields = scheme.getAttributes(false)

        // go through all fields
        for (i in schemeFields.indices) {
            // load scheme field
            val fieldLocus = schemeFields[i]
            // Only Scalar fields receive a value; other columns of the target table are left
            // unchanged.
            if (fieldLocus !is Scalar) {
                continue
            }

            // load stored value of the field, or use initial value of the field
            val fieldData = getSource()!!.getDataProvider().queryValues(this, listOf(fieldLocus))
            // The next value is the stored value plus one, and the initial value when nothing
            // numeric is stored. A stored "41" yields 42; no stored value with an initial value of
            // 1 yields 0 + 1 = 1.
            val possibleMaxEnd = fieldData?.getValues()?.firstOrNull()?.toString()?.toLongOrNull()
                    ?: (fieldLocus.getInitialValue() - 1)

            // register this field and get index to write
            val targetCol = this.scheme!!.indexOfName(fieldLocus.getName())

            // store next value for this column
            targetTable.setValue(targetCol, possibleMaxEnd + 1)
        }

        // return table
        return targetTable
    }

    /**
     * Setup paints for drawing labels on map.
     * @param labelPaint label text paint
     * @param labelPaintHalo label halo paint
     * @param labelBackPaint label background paint
     */
    fun setupPaints(labelPaint: Paint, labelPaintHalo: Paint, labelBackPaint: Paint) {
        // set size of label
        val textSize = labels.size
        // Text and halo use the same label text size, so the halo lies exactly under the text.
        labelPaint.textSize = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.java).invoke(null, textSize) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        labelPaint.color = labels.color

        // set size for halo
        val haloTextSize = labels.size
        labelPaintHalo.textSize = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.java).invoke(null, haloTextSize) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        labelPaintHalo.strokeWidth = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.java).invoke(null, 2f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        labelPaintHalo.color = labels.strokeColor

        // set label background color
        labelBackPaint.color = labels.backgroundColor
    }

    /** Sets a new title of the layer (its name in the project). */
    fun setName(name: String): Boolean = setTitle(name)

    /** Forgets the column [name] that was removed from the layer table (labels included). */
    fun removeColumn(name: String) = removeAttribute(name)

    /**
     * Reads the columns of the layer table from the project database, so the scheme holds all
     * of them; the attributes already known keep their labels and kinds.
     */
    fun loadAttributes() {
        val read = getSource()?.readScheme(this) ?: return
        val own = scheme
        if (own == null) {
            scheme = read
        } else if (!own.isSameSchema(read)) {
            own.merge(read)
        }
    }

    companion object {

        const val MAX_SYMBOL_SIZE = 8

        /**
         * Create a new layer for the given source.
         * @param e source of the layer
         * @return created layer
         */
        fun createFromSource(e: TableSource): LayerDb {
            val scheme = TableScheme()
            scheme.setDefinition(e.schemeDef)
            val layer = LayerDb("", scheme, Charset.defaultCharset(), e)
            // The layer is built with an empty title, so its id stays empty until setTableId or
            // setId is called.
            SchemeUtils.prepare(layer)
            return layer
        }
    }

    /**
     * Fields are written in exactly the order readObject consumes them, so new data may only be
     * appended at the end together with a new version branch in readObject and a higher
     * getVersion. The single point, line and area values below are still written because
     * readObject reads them for every version, even when later blocks replace them.
     */
    override fun writeObject(v: ObjectWriter) {
        v.writeString(layerId)
        v.writeString(getId())
        v.writeString(encoding.name())
        if (scheme != null) {
            v.writeBoolean(true)
            v.writeBytes(scheme!!.getAsBytes())
        } else {
            v.writeBoolean(false)
        }
        v.writeString(primaryAttributeId)

        // label properties
        v.writeString(labels.attributeId)
        v.writeFloat(labels.size)
        v.writeInt(labels.color)
        v.writeBoolean(labels.strokeEnabled)
        v.writeInt(labels.strokeColor)
        v.writeBoolean(labels.backgroundEnabled)
        v.writeInt(labels.backgroundColor)

        // single point symbol
        val pointSymbol = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PointSymbolizer>()?.firstOrNull() ?: PointSymbolizer()
        v.writeInt(pointSymbol.graphic.mark.fill.toColor())
        v.writeInt(pointSymbol.graphic.mark.stroke.color)
        v.writeFloat(pointSymbol.graphic.size)

        // single line symbol
        val lineSymbol = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<LineSymbolizer>()?.firstOrNull() ?: LineSymbolizer()
        v.writeInt(lineSymbol.stroke.color)
        v.writeFloat(lineSymbol.stroke.strokeWidth)

        // single area symbol
        val areaSymbol = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PolygonSymbolizer>()?.firstOrNull() ?: PolygonSymbolizer()
        v.writeInt(areaSymbol.fill.toColor())
        v.writeInt(areaSymbol.stroke.color)
        v.writeFloat(areaSymbol.stroke.strokeWidth)

        v.writeString(secondaryAttributeId)
        v.writeInt(revision)
        v.writeLong(timestamp)
        v.writeStorable(metadata)
        v.writeString(mode.name)

        // graphics of all point symbols, or one default graphic
        val pointSymbols = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PointSymbolizer>()?.takeIf { it.isNotEmpty() }
        // An empty or non-GeometryStyle rule list still writes a count of 1 with a default
        // Graphic, so readObject always gets at least one point graphic.
        if (pointSymbols != null) {
            v.writeInt(pointSymbols.size)
            for (item in pointSymbols) {
                v.writeInt(1)
                v.writeStorable(item.graphic)
            }
        } else {
            v.writeInt(1)
            v.writeInt(1)
            v.writeStorable(Graphic())
        }
        // Only the first line and area symbol go here; the complete lists follow in the SymbolSet
        // and the rule list.
        v.writeStorable((styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<LineSymbolizer>()?.firstOrNull() ?: LineSymbolizer())
        v.writeStorable((styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PolygonSymbolizer>()?.firstOrNull() ?: PolygonSymbolizer())

        // all symbols split by geometry
        val points = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PointSymbolizer>()?.toMutableList() ?: mutableListOf()
        val lines = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<LineSymbolizer>()?.toMutableList() ?: mutableListOf()
        val areas = (styleMode as? RuleSet.Basic)?.symbolizers
                ?.filterIsInstance<PolygonSymbolizer>()?.toMutableList() ?: mutableListOf()
        v.writeStorable(SymbolSet("", points, lines, areas))

        v.writeString(alias)
        // The type name tells readObject whether the following list holds Rule items or symbols.
        // Exactly one of the two blocks below writes it.
        v.writeString(styleMode.type)
        (styleMode as? RuleSet.Rules)?.let {
            v.writeList(it.rules)
        }
        (styleMode as? RuleSet.Basic)?.let {
            v.writeList(it.rules)
        }
        v.writeStorable(labels)
    }

    /**
     * Each version branch reads the data appended in that version. Later blocks overwrite
     * styleMode, so the newest block present wins: the version 9 BASIC list, then the version 8
     * RULES list, then the version 6 symbol set, then the version 5 graphics, then the single
     * symbols.
     */
    override fun readObject(version: Int, r: ObjectReader) {
        layerId = r.readString()
        setId(r.readString())
        encoding = SchemeUtils.getCharset(r.readString())
        if (r.readBoolean()) {
            val scheme = TableScheme()
            // Scheme data follows only when the preceding flag is true, matching writeObject.
            scheme.read(r)
            this.scheme = scheme
        }
        primaryAttributeId = r.readString()

        // label properties
        val labelAttributeId = r.readString()
        val textSize = r.readFloat()
        val textColor = String.format("#%08X", r.readInt())
        val haloEnabled = r.readBoolean()
        val haloColor = String.format("#%08X", r.readInt())
        val backgroundEnabled = r.readBoolean()
        val backgroundColor = String.format("#%08X", r.readInt())
        labels = Labels(labelAttributeId, textSize, textColor, haloEnabled, haloColor,
                backgroundEnabled, backgroundColor)

        // single symbols
        val pointSymbol = PointSymbolizer()
        pointSymbol.graphic.mark.fill.setColor(r.readInt())
        pointSymbol.graphic.mark.stroke.color = r.readInt()
        pointSymbol.graphic.size = r.readFloat()
        val pointSymbols = mutableListOf(pointSymbol)
        var lineSymbol = LineSymbolizer()
        lineSymbol.stroke.color = r.readInt()
        lineSymbol.stroke.strokeWidth = r.readFloat()
        var areaSymbol = PolygonSymbolizer()
        areaSymbol.fill.setColor(r.readInt())
        areaSymbol.stroke.color = r.readInt()
        areaSymbol.stroke.strokeWidth = r.readFloat()

        if (version > 0) {
            secondaryAttributeId = r.readString()
        }
        // Streams before version 2 carry no revision or timestamp. Both are reset to 0 instead of
        // keeping the values assigned at construction.
        if (version >= 2) {
            revision = r.readInt()
            timestamp = r.readLong()
        } else {
            revision = 0
            timestamp = 0L
        }
        if (version >= 3) {
            metadata = r.readStorable(Metadata::class.java)
        }
        if (version >= 4) {
            mode = IntParser.parseEnum(EditMode::class.java, r.readString(), EditMode.EDITABLE)
        }
        // Replaces the single point symbol read above. Each graphic is preceded by an int that
        // writeObject always writes as 1 and that is discarded here.
        if (version >= 5) {
            pointSymbols.clear()
            val count = r.readInt()
            for (i in 0 until count) {
                // value is not used
                r.readInt()
                pointSymbols.add(PointSymbolizer(r.readStorable(Graphic::class.java)))
            }
            lineSymbol = r.readStorable(LineSymbolizer::class.java)
            areaSymbol = r.readStorable(PolygonSymbolizer::class.java)
        }
        // Applies only for a known geometry type. Without a scheme, or for other types, styleMode
        // keeps its previous value.
        when (scheme?.getGeometryType()) {
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING ->
                styleMode = RuleSet.Basic(listOf(lineSymbol))
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON ->
                styleMode = RuleSet.Basic(listOf(areaSymbol))
            GeometryType.POINT, GeometryType.MULTIPOINT ->
                styleMode = RuleSet.Basic(pointSymbols)
            else -> {}
        }
        if (version >= 6) {
            val symbolSet = r.readStorable(SymbolSet::class.java)
            when (scheme?.getGeometryType()) {
                GeometryType.LINESTRING, GeometryType.MULTILINESTRING ->
                    styleMode = RuleSet.Basic(symbolSet.getLines())
                GeometryType.POLYGON, GeometryType.MULTIPOLYGON ->
                    styleMode = RuleSet.Basic(symbolSet.getAreas())
                GeometryType.POINT, GeometryType.MULTIPOINT ->
                    styleMode = RuleSet.Basic(symbolSet.getPoints())
                else -> {}
            }
        }
        if (version >= 7) {
            alias = r.readString()
        }
        // Kept for the version 9 block, which reads the basic symbol list only when the stored
        // type name is "BASIC".
        val styleType: String?
        if (version >= 8) {
            styleType = r.readString()
            if (styleType == "RULES") {
                styleMode = RuleSet.Rules(r.readList(Rule::class.java))
            }
        } else {
            styleType = null
        }
        if (version >= 9) {
            // The list element type follows the scheme geometry, so it must match the symbol class
            // that writeObject stored in the GeometryStyle rules.
            if (styleType == "BASIC") {
                when (scheme?.getGeometryType()) {
                    GeometryType.LINESTRING, GeometryType.MULTILINESTRING ->
                        styleMode = RuleSet.Basic(r.readList(LineSymbolizer::class.java))
                    GeometryType.POLYGON, GeometryType.MULTIPOLYGON ->
                        styleMode = RuleSet.Basic(r.readList(PolygonSymbolizer::class.java))
                    GeometryType.POINT, GeometryType.MULTIPOINT ->
                        styleMode = RuleSet.Basic(r.readList(PointSymbolizer::class.java))
                    // The list is still passed over, so the labels after it are read from their
                    // own bytes.
                    else -> repeat(r.readInt()) { SerializableBase.skip(r) }
                }
            }
            // Overwrites the Labels assembled from the individual label fields above.
            labels = r.readStorable(Labels::class.java)
        }
    }

    /**
     * Must equal the highest version tested in readObject; raise both together when appending
     * fields in writeObject.
     */
    override fun getVersion(): Int {
        return 9
    }

    /**
     * Compares only the XML-persisted fields; hashCode combines the same fields so equal layers
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerDb) return false
        if (id != other.id) return false
        if (layerId != other.layerId) return false
        if (alias != other.alias) return false
        if (geometryType != other.geometryType) return false
        if (crs != other.crs) return false
        if (encoding != other.encoding) return false
        if (scheme != other.scheme) return false
        if (primaryAttributeId != other.primaryAttributeId) return false
        if (secondaryAttributeId != other.secondaryAttributeId) return false
        if (labels != other.labels) return false
        if (styleMode != other.styleMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + layerId.hashCode()
        result = 31 * result + alias.hashCode()
        result = 31 * result + (geometryType?.hashCode() ?: 0)
        result = 31 * result + crs
        result = 31 * result + encoding.hashCode()
        result = 31 * result + (scheme?.hashCode() ?: 0)
        result = 31 * result + primaryAttributeId.hashCode()
        result = 31 * result + secondaryAttributeId.hashCode()
        result = 31 * result + labels.hashCode()
        result = 31 * result + styleMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "LayerDb(id=$id, layerId=$layerId, alias=$alias, geometryType=$geometryType" +
                ", crs=$crs, encoding=$encoding, scheme=$scheme, primaryAttributeId=$primaryAttributeId" +
                ", secondaryAttributeId=$secondaryAttributeId, labels=$labels, styleMode=$styleMode)"
    }

    /**
     * Edit mode of the layer.
     */
    enum class EditMode {
        EDITABLE,
        READ_ONLY,
        LOCKED
    }
}
