/*
 * Runs a layer import for a project and reports the outcome to the UI through `importState`. The
 * project is loaded once from `ProjectRepository` at construction and must exist, because
 * `importer` dereferences it with `!!`. `charset` and `crs` get defaults when the view model is
 * built and stay writable until `onContinue()` is called, which reads them, runs the import in
 * `viewModelScope`, and maps the result to a success, warning or error state.
 */
package app

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.launch
import o.setItemPosition
import java.nio.charset.Charset

/**
 * ViewModel for handling the import operation.
 */
internal class ImportLayerViewModel(
    projectId: Long,
    val files: Array<String>
) : setItemPosition() {

    /**
     * Project the files are imported into.
     */
    private val project = ProjectRepository.getInstance().getProject(projectId)

    /**
     * Selected charset for reading file values.
     */
    var charset: Charset = LayerImporterShp.detectCharset(files) ?: Charset.defaultCharset()

    /**
     * Selected CRS for the import.
     */
    var crs: Int =
        if (TextHelper.isEqual(FileHelper.getExtension(files[0]), "csv")
            && ResourceHelper.getInteger(R.integer.param_default_csv_layer_import_crs) != 0
        ) {
            // Used only when the first file has a `csv` extension and the configured default is
            // non-zero; `files[0]` throws if `files` is empty.
            ResourceHelper.getInteger(R.integer.param_default_csv_layer_import_crs)
        } else {
            // Otherwise the project's own CRS is used, so a missing project fails here.
            project!!.crs
        }
        set(value) {
            field = value
        }

    /**
     * Available charset names.
     */
    val charsetNames: List<String> = Charset.availableCharsets().keys.filter { charsetName ->
        !charsetName.startsWith("x-")
    }

    /**
     * State of the import, together with the message to be shown to the user.
     */
    val importState = StateLiveData<Int>()

    /**
     * Service for importing files.
     */
    private val importer = LayerImporterShp(project!!)

    /**
     * Exposes the importer's progress stream; the setter is private, so only this class can
     * replace it.
     */
    var progress: LiveData<Int> = importer.getProgress()
        private set

    /**
     * Execute the import.
     */
    fun onContinue() {
        // The loading state is set before the coroutine starts, so the UI shows it for the whole
        // import.
        importState.setLoading()
        viewModelScope.launch {
            // `crs` and `charset` are read when the import starts, so any values set before
            // `onContinue()` take effect.
            when (val result = importer.runImport(files, crs, charset)) {
                is Result.Success -> {
                    val unreadRecords = result.value.unreadRecords
                    // Any unread record makes the import a warning, with the count formatted into
                    // the message; for example, 3 unread records give a warning built from 3,
                    // while 0 gives plain success.
                    if (unreadRecords > 0) {
                        val incompleteImportMessage =
                            ResourceHelper.getString(R.string.incomplete_import_shp, unreadRecords)
                        importState.setWarning(0, DefaultCompositeHolder.warning(message = incompleteImportMessage))
                    } else {
                        importState.setSuccess(0)
                    }
                }
                is Result.Error -> {
                    // Codes other than the five listed add no text, leaving only the blank line
                    // and the file prefix.
                    val builder = StringBuilder()
                    // message by the error code of the importer
                    when (result.error.code) {
                        21004 -> builder.append(ResourceHelper.getString(R.string.cannot_read_scheme))
                        21005 -> builder.append(ResourceHelper.getString(R.string.invalid_encoding))
                        21008 -> builder.append(ResourceHelper.getString(R.string.problem_with_storing_data))
                        21009 -> builder.append(ResourceHelper.getString(R.string.layer_name_already_exists))
                        21010 -> builder.append(ResourceHelper.getString(R.string.import_failed))
                    }
                    // Add file info
                    builder.append("\n\n")
                    // The failing file's prefix always follows, so the user can see which input
                    // caused the error.
                    builder.append(ResourceHelper.getString(R.string.formatted_file_prefix, result.error.filePrefix))
                    importState.setError(DefaultCompositeHolder.error(result.error.code, message = builder))
                }
            }
        }
    }
}
