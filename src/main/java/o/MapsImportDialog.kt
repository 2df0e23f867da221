/*
 * Shows a dialog fragment for choosing a map source and starting its import, driven by a view
 * model built from the fragment arguments that show() writes. onCreateDialog builds the layout,
 * the presenter and the dialog, then observes two states: the import state and the source result.
 * Each change updates the status text, the loading indicator and the dialog buttons. A Failure
 * import state hands control to the source result, and a Loading result then shows the source with
 * import and cancel buttons. onActivityResult lets the presenter consume activity results and
 * selects the source it produced.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import app.Logger4
import o.ImportSource as MapSource

/**
 * Dialog used as import maps and providing available API to handle importing of maps.
 */
class MapsImportDialog : BaseDialogFragment() {

    // view model instance
    private lateinit var viewModel: MapsImportViewModel

    // current layout
    private lateinit var layout: ImportDialogLayout

    // helper values to handle import of source
    private lateinit var presenter: SourceManager


    override fun onAttach(context: Context) {
        super.onAttach(context)
        
        // init view model
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory runs only when this owner has no stored view model yet, and it
                // throws if the fragment was created without arguments.
                val bundle = arguments!!
                @Suppress("UNCHECKED_CAST")
                return MapsImportViewModel(bundle) as T
            }
        }).get(MapsImportViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // prepare layout
        val context = requireContext()
        layout = ImportLayoutBuilder(context) {
            this.wrapContent = true
            this.orientation = ImportLayoutBuilder.Orientation.SCROLL_VIEW
            this.elevation = ImportLayoutBuilder.Elevation.FLAT
        }.create(R.layout.maps_import_dialog)

        presenter = ImportPresenter(layout.contentView())

        // create dialog
        val builder = CustomDialog.Builder(requireActivity(), false)
        builder.setHeader(R.string.import_data, R.drawable.ic_import)
        builder.setContent(layout.rootView(), true)
        val rootDialog = builder.build()

        // start observing
        viewModel.importState().observe(this) {
            showSources(it)
        }
        viewModel.sourceResult().observe(this) {
            handleResult(it)
        }
        // Renders the current import state at once, without waiting for the first observer
        // callback.
        showSources(viewModel.importState().value)
        return rootDialog
    }

    /**
     * Updates content of the dialog by the state of the map source.
     */
    private fun showSources(state: ImportState<MapSource>) {
        val initState = layout.statusView()!!
        val blockHandle = layout.dialog()!!
        // Loading and Success import states leave the dialog unchanged.
        when (state) {
            is ImportState.Loading, is ImportState.Success -> {  }
            // got message, we can show it
            is ImportState.Message -> {
                initState.setText(state.value)
                blockHandle.refresh()
                blockHandle.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.close) {
                    dismiss()
                    true
                }
            }
            // got failure state
            is ImportState.Failure -> {
                // The two states combine here. For example, a Failure import state plus a Loading
                // source result ends in showSource.
                handleResult(viewModel.sourceResult().value)
            }
        }
    }

    private fun handleResult(result: ImportState<Unit>) {
        val loadState = layout.statusView()!!
        val dialog = layout.dialog()!!
        when (result) {
            is ImportState.Loading -> {
                // The source to show is read from the Failure payload of the import state, so that
                // state must be Failure whenever the result is Loading, or the cast throws.
                showSource((viewModel.importState().value!! as ImportState.Failure<*>).value as MapSource)
                loadState.hideLoading()
            }
            is ImportState.Success -> {
                // On success the loading indicator is shown while the dialog fades out.
                loadState.showLoading()
                dialog.fadeOut()
            }
            is ImportState.Failure -> {
                closeDialog()
            }
            is ImportState.Message -> {
                loadState.setText(result.value)
                dialog.refresh()
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.close) {
                    dismiss()
                    true
                }
            }
            else -> {}
        }
    }

    /**
     * Shows details of provided map source and prepares buttons to import it.
     */
    private fun showSource(source: MapSource) {
        // Looks the view up by id on each call and casts it to TextView, so the layout must
        // contain that id with that type.
        val essentiality = layout.findViewById(R.id.text_view_map_source) as TextView

        // update map source details
        essentiality.text = source.title()

        // update existing data
        presenter.setSources(MapSourceFormatter.format(viewModel.sources()))
        val allBuilder = layout.dialog()!!
        allBuilder.refresh()
        allBuilder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.import_data) {
            // Only starts the import. Its outcome comes back through the sourceResult observer and
            // handleResult.
            viewModel.importSource(source)
            true
        }
        allBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
            dismiss()
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // analyse result
        if (presenter.onResult(requestCode, resultCode, data)) {
            // result is handled, select new source
            viewModel.select(MapSource(presenter.output()!!.data()))
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Class that handles import of map source.
     */
    inner class ImportPresenter(view: View) : SourceManager(this@MapsImportDialog, view) {

        // bind prepared layout
        override fun onBind(binding: PresenterBinding) {
            super.onBind(binding)

            // Clears the binding's title and binds the view model's current source after the base
            // binding runs.
            binding.setTitle(null)
            binding.setSource(viewModel.currentSource())
        }
    }

    companion object {
        const val MAX_SOURCE_COUNT = 8

        fun fileExtensions(): Array<String> {
            // arrayOf builds a new array on each call, so callers can change the returned array
            // without affecting other callers.
            return arrayOf("info", "gemf-1", "gemf-2", "gemf-3", "gemf-4", "gemf-5", "gemf-6", "gemf-7", "gemf-8",
                    "gemf-9", "gemf-10", "gemf-11", "gemf-12", "gemf-13", "gemf-14", "gemf-15", "gemf-16", "gemf-17",
                    "gemf-18", "gemf-19", "gemf-20", "osm.db", "osm.poi")
        }

        fun show(target: ImportDialogTarget, preSelectedSource: MapSource, sources: Array<out MapSource>) {
            // first show log
            val logger = LogCategory.default
            // The message, including the joined source keys, is built only when the default
            // category allows DEBUG output.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "show($target, ${preSelectedSource.key()}, ${sources.joinToString { it.key().toString() }})")
            }

            // prepare dialog
            val fragment = MapsImportDialog()
            val args = Bundle()
            // Source keys are stored as strings under "sourceMap" and "sourceMapCo", and
            // MapsImportViewModel is built from this bundle.
            args.putString("sourceMap", preSelectedSource.key().toString())
            args.putStringArray("sourceMapCo", sources.map { it.key().toString() }.toTypedArray())
            fragment.arguments = args
            ImportDialogLauncher.show(fragment, target, "DIALOG_TAG_MAPS_IMPORT")
        }
    }
}
