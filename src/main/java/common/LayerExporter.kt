package common

import app.LayerDb
import o.FileUtils2
import java.io.File
import java.io.IOException

/**
 * Writes layer templates: a template is the layer's own state (its settings and attribute
 * scheme, as the layer is stored in its project), without the layer's features.
 */
object LayerExporter {

    /** Write the template of [layer] into [file]. */
    @JvmStatic
    @Throws(IOException::class)
    fun exportLayer(layer: LayerDb, file: File) {
        if (!FileUtils2.writeBytes(layer.getAsBytes(), file)) {
            throw IOException("Unable to write template of ${layer.getId()} to $file")
        }
    }
}
