package o

import android.app.Activity
import app.LayerDb
import app.LayerImportActivity
import com.dradenia.locus.core.gis.R

/**
 * Asks for editing of the layer [layerId] of [project]: its screen opens, where the layer's edit
 * status is set (the basics page).
 */
fun LayerAccess.request(activity: Activity, project: Project, layerId: String) {
    LayerImportActivity.startDisplay(activity, project, layerId)
}

/** Why the layer can't be edited: its title and its edit status (locked or read only). */
fun LayerDb.lockInfo(): CharSequence {
    val status = ResourceUtils.getString(if (isReadOnly()) R.string.layer_read_only else R.string.layer_locked)
    return getTitle() + ": " + status
}
