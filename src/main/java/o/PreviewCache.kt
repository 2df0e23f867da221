package o

import android.content.ContentValues
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Store of the rendered preview images of items, by item ID (see OverviewRenderer).
 */
interface PreviewCache {

    /**
     * Stores [bitmap] as the preview of the item [id]. A `null` bitmap clears the stored preview
     * only when [force] is set; otherwise the stored one stays.
     */
    fun save(id: Long, bitmap: Bitmap?, force: Boolean)
}

/**
 * Previews of the tracks: the "overview_image" column of their row of the "tracks" table (PNG).
 */
class TrackPreviewCache : Component, PreviewCache {

    override fun save(id: Long, bitmap: Bitmap?, force: Boolean) {
        if (bitmap == null && !force) {
            return
        }
        val values = ContentValues()
        if (bitmap != null) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            values.put("overview_image", out.toByteArray())
        } else {
            values.putNull("overview_image")
        }
        FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            .update("tracks", values, "_id = ?", arrayOf(id.toString()))
    }
}
