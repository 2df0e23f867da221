package o

import com.dradenia.locus.gis.gui.projects.LayersMultiSelectDialog

/**
 * Start of the export of the opened project's data from the layers screen.
 */
object ExportHelper {

    /**
     * Opens the layers multi-select dialog of the opened project, whose export menu opens the
     * layer export dialogs (SHP, template, CSV, KML, KMZ) for the checked layers.
     */
    fun start(activity: BaseActivity) {
        LayersMultiSelectDialog.show(activity)
    }
}
