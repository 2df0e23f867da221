/*
 * Builds a dialog that exports the chosen project layers as XML templates. show puts the project
 * id and layer ids into the dialog arguments. createContentView inflates the parameter view and
 * shows the name field only for a single layer. It also sets up an ExportRoutePresenter aimed at
 * the templates directory, with the coordinate system controls hidden. After that, activity
 * results go to the presenter first, export parameters come from it, and exportItem writes the
 * layer's exportable as an .xml file.
 */
package app
import o.gone
import o.ResourceUtils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import java.io.File
import java.io.IOException
import java.util.ArrayList
import org.simpleframework.xml.core.AttributeException
import org.simpleframework.xml.core.ElementException
import org.simpleframework.xml.core.InstantiationException
import org.simpleframework.xml.core.PathException
import org.simpleframework.xml.core.RootException
import org.simpleframework.xml.core.TextException
import org.simpleframework.xml.core.UnionException

/**
 * Dialog for exporting layers as a template.
 */
class ExportTemplateDialog : BaseExportDialog() {

    /**
     * Assigned in createContentView, so canExport and exportItem throw if they run before the view
     * is built.
     */
    private lateinit var editTextName: EditText
    /**
     * Also assigned only in createContentView; handleActivityResult and getExportParams rely on it
     * being set.
     */
    private lateinit var presenter: ExportRoutePresenter

    override fun createContentView(
        savedState: Bundle?
    ): View {

        // inflate content views
        val v = View.inflate(getDialogContext(), R.layout.export_parameters_dialog, null)

        editTextName = v.findViewById(R.id.edit_text_name)

        // multiple items have no common name, a single one pre-fills its name
        if (!getItemIds().isEmpty()) {
            // With two or more layers the label and field are hidden. With no ids neither branch
            // runs, and the field stays visible and empty.
            if (getItemIds().size > 1) {
                v.findViewById<View>(R.id.label_export_name).gone()
                editTextName.gone()
            } else {
                // With exactly one layer, the field starts with that layer's name.
                editTextName
                    .setText(getLayerProvider()
                        .findLayer(getItemIds().first())
                        .getName())
            }
        }

        // init export presenter with the templates directory
        presenter = ExportRoutePresenter(this, v).apply {
            // Templates are picked from the "templates/" folder under the app root directory.
            setTemplatesDir(FileLocation.of(File(AppPaths.getRootDir(), "templates/")))
        }

        // The CRS subheader and chooser are hidden for every template export.
        v.findViewById<View>(R.id.subheader_crs).gone()
        v.findViewById<View>(R.id.crs_choose_view).gone()

        return v
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // let the presenter consume the result first
        if (!presenter.handleResult(requestCode, resultCode, data)) {
            super.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getExportParams(): ExportParams {
        // The !! throws NullPointerException if the presenter has no parameters yet.
        return presenter.getParams()!!
    }

    @Throws(
        IOException::class, AttributeException::class, ElementException::class,
        InstantiationException::class, PathException::class, RootException::class,
        TextException::class, UnionException::class
    )
    override fun exportItem(s: String, baseDir: File, callback: Project.Callback): DefaultCompositeHolder {
        // create proper file
        val fileName = getFileName(editTextName, s)!!
        // A name of "roads" becomes "roads.xml" inside baseDir.
        val file = File(baseDir, "$fileName.xml")
        FileHelper.prepareFile(file)

        // save file
        TemplateExporter.export(getLayerProvider().getExportable(s), file)

        // report success
        return DefaultCompositeHolder.success(ResourceUtils.getString(R.string.process_successful))
    }

    override fun canExport(): Boolean {
        // Export is allowed only while the name field passes isNameValid.
        return isNameValid(editTextName)
    }

    companion object {

        @JvmField
        val EXPORT_TYPE = 8

        /**
         * Create and show this dialog for the given layers of a project.
         */
        fun show(host: DialogHost, project: Project, layerIds: List<String>) {

            // add configuration dialog
            val dialog = ExportTemplateDialog().apply {
                val b = Bundle()
                // The keys "projectId" and "layerIds" name the arguments the base dialog is given;
                // putStringArrayList needs an ArrayList, so the list is copied.
                b.putLong("projectId", project.id)
                b.putStringArrayList("layerIds", ArrayList(layerIds))
                setDialogArguments(b)
            }

            // show dialog
            DialogUtils.showDialog(dialog, host, "DIALOG_TAG_EXPORT_TEMPLATE")
        }
    }
}
