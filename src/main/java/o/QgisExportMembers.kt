package o

import app.LayerDb
import java.io.InputStream

/*
 * Members the QGIS project export (o/QgisProjectExporter.kt) calls under its own names, on the
 * classes of this app that do that work.
 */

/** A data layer of a project, as the QGIS export names it. */
typealias VectorLayer = LayerDb

/** The XML writer the QGIS export writes its document with. */
typealias XmlWriter = NodeExtractor

/** An element [tag] holding the text [value]. */
fun NodeExtractor.text(tag: String, value: String): NodeExtractor = textElement(tag, value)

/** The written document. */
fun NodeExtractor.result(): String = toXmlString()

/** The asset at [path]. */
fun ResourceUtils.open(path: String): InputStream = AssetResolver.resolve(path)

fun LayerDb.id(): String = getId()

fun LayerDb.layerName(): String = getTitle()

/** The table scheme of the layer (its fields and geometry). */
fun LayerDb.layer(): LayerScheme? = getScheme()

fun LayerDb.geometryType(): GeometryType? = getGeometryType()

/** Corners of the box of the layer's features: the north-west one, then the south-east one. */
fun LayerDb.points(): Array<Location2>? = getBoundingBox()?.let { (sw, ne) ->
    arrayOf(Location2(ne.lat, sw.lon), Location2(sw.lat, ne.lon))
}

/** A copy of a data layer with its own copy of the scheme (other layers as they are). */
val Layer.copy: Layer
    get() = if (this is LayerDb) {
        LayerDb(id = getId(), layerId = getTitle(), scheme = LayerScheme().apply { setDefinition(this@copy.getScheme()) })
    } else this

/**
 * Fields of the scheme: without [includeHidden] the hidden ones, without [includePredefined] the
 * id column, without [includeGeometry] the geometry column are left out.
 */
@Suppress("UNUSED_PARAMETER")
fun LayerScheme.readFields(includeHidden: Boolean, includePredefined: Boolean, includeRemoved: Boolean,
                           includeGeometry: Boolean): List<SchemeAttribute> =
    getAttributes(includePredefined, includePredefined, includeHidden, includePredefined)
        .filter { includeGeometry || it.getType() != AttributeType.GEOMETRY }

fun LayerScheme.geometryType(): GeometryType? = getGeometryType()

fun LayerScheme.srid(): Int = getCrsId()

fun SchemeAttribute.name(): String = getName()

fun SchemeAttribute.type(): AttributeType = getType()

/** The coordinate systems known to the app. */
fun CrsHelper.crsFactory(): CrsHelper.CrsManager = getManager()

fun CrsHelper.CrsManager.fromCode(srid: Int): CrsEntity? = findById(srid)

fun CrsEntity.proj4(): String? = proj4text

fun CrsEntity.srid(): Int = srid

fun CrsEntity.authName(): String? = authName

fun CrsEntity.authCode(): Int? = authSrid

fun AppContext.transformFactory(): ProjTransformerFactory = projectionFactory()

fun ProjTransformerFactory.createTransform(srcProj: String, destProj: String): ProjTransformer =
    create(srcProj, destProj)

/** Transforms [point] (x the longitude or easting) in place. */
fun ProjTransformer.addBounds(point: Geometry2.Point) {
    val data = ProjectionData(doubleArrayOf(point.x), doubleArrayOf(point.y), null)
    transform(data)
    point.x = data.x[0]
    point.y = data.y!![0]
}

/** The main map. */
fun AppContext.mapView(): MapContent = mapContent()

fun MapContent.visibleArea(): MapArea = getVisibleArea()

/** The four corners of the area: north-west, north-east, south-east, south-west. */
fun MapArea.corners(): Array<Location2> = getBounds().let {
    arrayOf(Location2(it.maxLat, it.minLon), Location2(it.maxLat, it.maxLon),
        Location2(it.minLat, it.maxLon), Location2(it.minLat, it.minLon))
}

fun Location2.x(): Double = lon

fun Location2.y(): Double = lat
