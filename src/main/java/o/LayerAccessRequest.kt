package o

import android.app.Activity
import app.LayerImportActivity

/**
 * Asks for editing of the layer [layerId] of [project]: its screen opens, where the layer's edit
 * status is set (the basics page).
 */
fun LayerAccess.request(activity: Activity, project: Project, layerId: String) {
    LayerImportActivity.startDisplay(activity, project, layerId)
}
