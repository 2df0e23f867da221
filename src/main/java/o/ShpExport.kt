package o

import app.LayerDb
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Export of data layers of [project] to ESRI shapefiles in [folder]: the layer's features are
 * read from the project database, moved to the chosen coordinate system and written by
 * [ShpFileWriter] as name.shp, .shx, .dbf, .prj, .cpg and .xml.
 */
class ShpExport(private val project: Project, private val folder: File) {

    /**
     * Writes the shapefile [name] of [layer] with its coordinates in the system [epsg]; the
     * outcome, a failure with code 20006 when nothing could be written.
     */
    fun export(layer: LayerDb, name: String, epsg: Int, progress: Project.ProgressListener): EmptyStateItem {
        val db = project.getDb()
        val scheme = layer.getScheme()
            ?: return EmptyStateItem.create(20006, "Layer ${layer.getId()} has no scheme")
        progress.onMessage(layer.getTitle())

        val features = loadFeatures(db, layer, scheme)
        reproject(features, scheme.getCrsId(), epsg)

        val writer = ShpFileWriter(layer, folder, name, epsg)
        val ok = writer.write(features, ExportSelection(project.getAttachmentsDir()),
                Dataset.ProgressCallback { progress.onProgress(it) }, PRECISION)
        return if (ok) {
            EmptyStateItem.createSuccess().setTitle(name)
        } else {
            EmptyStateItem.create(20006, "SHP export failed for ${project.getName()}:${layer.getId()}")
        }
    }

    /**
     * Packs the files of the shapefile [name] into name.zip in the same folder; the files
     * themselves are removed.
     */
    fun pack(name: String): EmptyStateItem {
        val files = folder.listFiles { f -> f.isFile && FileUtils2.getBaseName(f.name) == name && f.name != "$name.zip" }
        if (files.isNullOrEmpty()) {
            return EmptyStateItem.create(20006, "Unable to pack SHP export $name to zip")
        }
        val zip = File(folder, "$name.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            files.forEach { f ->
                out.putNextEntry(ZipEntry(f.name))
                f.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        files.forEach { it.delete() }
        return EmptyStateItem.createSuccess().setTitle(zip.name)
    }

    companion object {

        /** Decimals of the exported decimal attributes. */
        private const val PRECISION = 8

        /** All features of [layer] that have a geometry, in the order of their ids. */
        @JvmStatic
        fun loadFeatures(db: SpatialiteDb, layer: LayerDb, scheme: LayerScheme): List<Feature> {
            val matches = VectorItemList()
            db.getItemsSimple(layer, GeoBounds(-Double.MAX_VALUE, -Double.MAX_VALUE,
                    Double.MAX_VALUE, Double.MAX_VALUE).toGeometry(), matches, false)
            return matches.map { it.id.toLong() }.sorted().mapNotNull { db.loadItem(layer, it) }
                .map { Feature(it, scheme) }
        }

        /**
         * Moves the coordinates of [features] from the system [fromSrid] to [toSrid]; they stay
         * as they are when the systems are the same or either has no known definition.
         */
        @JvmStatic
        fun reproject(features: List<Feature>, fromSrid: Int, toSrid: Int) {
            if (fromSrid == toSrid) {
                return
            }
            val repository = CrsHelper.getManager().repository ?: return
            val src = repository.proj4TextOf(fromSrid) ?: return
            val dst = repository.proj4TextOf(toSrid) ?: return
            val transformer = ProjTransformerFactory.getInstance().create(src, dst)
            for (feature in features) {
                val coords = feature.geometry()?.coordinates() ?: continue
                if (coords.isEmpty()) {
                    continue
                }
                val data = ProjectionData(DoubleArray(coords.size) { coords[it].x },
                        DoubleArray(coords.size) { coords[it].y }, null)
                transformer.transform(data)
                coords.forEachIndexed { i, c ->
                    c.x = data.x[i]
                    c.y = data.y!![i]
                }
            }
        }
    }

    /**
     * Writes the shapefile of [layer] (named after its title) in the layer's own coordinate
     * system (the project export's form).
     */
    fun exportLayer(layer: LayerDb, progressListener: Project.ProgressListener): EmptyStateItem =
        export(layer, FileUtils2.toSafeName(layer.getTitle(), true), layer.getScheme()?.getCrsId() ?: 4326,
                progressListener)

    /** End of the export of the project [name]: all layers were written. */
    fun finish(name: String): EmptyStateItem = EmptyStateItem.createSuccess().setTitle(name)
}

/** True when the outcome is a failure. */
fun EmptyStateItem.hasError(): Boolean = !isSuccess
