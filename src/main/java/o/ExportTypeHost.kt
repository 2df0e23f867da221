package o

/**
 * Screen that opens the export type chooser (ChooseTypeDialog) and takes the type chosen there.
 */
interface ExportTypeHost {

    /** True if [def] may be chosen; [interactive] tells the user why not. */
    fun allowType(def: ExportDefinition, interactive: Boolean): Boolean

    /** Tells the user that the chosen type can't be used. */
    fun showUnavailable()

    /** [def] was chosen. */
    fun onTypeSelected(def: ExportDefinition)
}
