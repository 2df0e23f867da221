package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.R
import common.CustomDialog

/*
 * Parts of the map files import dialog (o/MapsImportDialog.kt), written from that caller: its view
 * model (the picked map files copied into their maps folders, the map list scanned again), its
 * layout and the presenter of its sources.
 */

/** Screen that shows the import dialogs. */
typealias ImportDialogTarget = DialogHost

/** Shows the import dialogs on their screen. */
typealias ImportDialogLauncher = DialogUtils

/** Title row of the dialog: its title [titleRes] and icon [iconRes]. */
fun CustomDialog.Builder.setHeader(@StringRes titleRes: Int, @DrawableRes iconRes: Int): CustomDialog.Builder =
    setTitle(titleRes, iconRes)

/** State of an import step: running, done, a message for the user, or waiting on [Failure.value]. */
sealed class ImportState<out T> {
    object Loading : ImportState<Nothing>()
    class Success<out T>(val value: T) : ImportState<T>()
    class Message(val value: CharSequence) : ImportState<Nothing>()
    class Failure<out T>(val value: T) : ImportState<T>()
}

/**
 * Model of the maps import: the map files given (arguments "sourceMap", the chosen one, and
 * "sourceMapCo", the others), the chosen one as the import state ([ImportState.Failure]: not
 * imported yet) and the result of the import.
 */
class MapsImportViewModel(args: Bundle) : ViewModel() {

    private val sources = ArrayList<ImportSource>()
    private var current: ImportSource
    private val importState = StateLiveData<ImportState<ImportSource>>(ImportState.Loading)
    private val sourceResult = StateLiveData<ImportState<Unit>>(ImportState.Loading)

    init {
        val main = ImportSource(args.getString("sourceMap")!!)
        sources.add(main)
        args.getStringArray("sourceMapCo")?.forEach { key ->
            if (sources.size < MapsImportDialog.MAX_SOURCE_COUNT && sources.none { it.key() == key }) {
                sources.add(ImportSource(key))
            }
        }
        current = main
        select(main)
    }

    fun importState(): StateLiveData<ImportState<ImportSource>> = importState

    fun sourceResult(): StateLiveData<ImportState<Unit>> = sourceResult

    fun sources(): List<ImportSource> = sources

    fun currentSource(): ImportSource = current

    /** Makes [source] the chosen map file (added to the list if new); a file that is no map is told. */
    fun select(source: ImportSource) {
        if (sources.none { it.key() == source.key() }) {
            sources.add(0, source)
        }
        current = source
        val file = source.file
        if (file == null || !file.isFile || !FileExtensionSets.hasExtension(file.name, MapFileImporter.getSupportedExtensions())) {
            importState.value = ImportState.Message(ResStrings.get(R.string.invalid_value) + ": " + source.title())
            return
        }
        importState.value = ImportState.Failure(source)
        sourceResult.value = ImportState.Loading
    }

    /**
     * Copies [source] and the other map files of the list into their maps folders (vector maps,
     * tile maps) on a worker thread, then scans the maps folders again.
     */
    fun importSource(source: ImportSource) {
        val files = listOf(source) + sources.filter { it.key() != source.key() }
        BackgroundTasks.launch {
            val failed = files.filter { copyToMapsFolder(it) == null }
            MapManager.initialize(null, true, null, null)
            Handler(Looper.getMainLooper()).post {
                if (failed.isEmpty()) {
                    Toasts.showDone()
                    sourceResult.value = ImportState.Success(Unit)
                } else {
                    sourceResult.value = ImportState.Message(ResStrings.get(R.string.invalid_value) + ": " +
                            failed.joinToString { it.title() })
                }
            }
        }
    }

    private fun copyToMapsFolder(source: ImportSource): java.io.File? = try {
        val vector = FileExtensionSets.hasExtension(source.mediaPath, RouteFileMatcher.getMapExtensions())
        val folder = if (vector) PrefsRegistry.mapPrefs.vectorMapsFolder().value
        else PrefsRegistry.mapPrefs.personalMapsFolder().value
        LocalFileCopier().copy(FileTargets.of(folder), source)
    } catch (e: Exception) {
        app.Logger4.w("MapsImportViewModel", "copyToMapsFolder(${source.key()})", e)
        null
    }
}

/** A live value that always holds one (set first to [initial]). */
class StateLiveData<T : Any>(initial: T) : MutableLiveData<T>(initial) {
    override fun getValue(): T = super.getValue()!!
}

/** Lines of the sources list: each map file's name and the folder it is in. */
object MapSourceFormatter {
    fun format(sources: List<ImportSource>): List<CharSequence> =
        sources.map { s -> s.title() + (s.file?.parent?.let { "  ($it)" } ?: "") }
}

/** Builds the layout of an import dialog from a content layout, set up by [init]. */
class ImportLayoutBuilder(private val context: Context, init: ImportLayoutBuilder.() -> Unit) {

    enum class Orientation { VERTICAL, SCROLL_VIEW }

    enum class Elevation { FLAT, RAISED }

    /** Height of the content as its views need (else it fills the dialog). */
    var wrapContent = false
    var orientation = Orientation.VERTICAL
    var elevation = Elevation.RAISED

    init {
        init()
    }

    fun create(@LayoutRes layoutRes: Int): ImportDialogLayout {
        val height = if (wrapContent) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val content = LayoutInflater.from(context).inflate(layoutRes, root, false)
        if (orientation == Orientation.SCROLL_VIEW) {
            val scroll = ScrollView(context)
            scroll.addView(content)
            root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        } else {
            root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
        root.elevation = if (elevation == Elevation.FLAT) 0f else 4f * context.resources.displayMetrics.density
        val status = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val text = TextView(context)
        val progress = ProgressBar(context).apply { visibility = View.GONE }
        status.addView(progress)
        status.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(status)
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.END
        }
        root.addView(buttons)
        return ImportDialogLayout(root, content, StatusView(text, progress), DialogControl(root, buttons))
    }
}

/** Layout of an import dialog: its content, a status line and the dialog's buttons. */
class ImportDialogLayout(private val root: View, private val content: View,
                         private val status: StatusView, private val control: DialogControl) {

    fun rootView(): View = root

    fun contentView(): View = content

    fun statusView(): StatusView? = status

    fun dialog(): DialogControl? = control

    fun findViewById(id: Int): View? = root.findViewById(id)
}

/** Status line of an import dialog: a text and a running indicator. */
class StatusView(private val text: TextView, private val progress: ProgressBar) {

    fun setText(value: CharSequence?) {
        text.text = value
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }
}

/**
 * Buttons of an import dialog and its closing. A button's listener tells whether it handled the
 * click; it closes the dialog itself where it should.
 */
class DialogControl(private val root: View, private val buttons: LinearLayout) {

    private val byWhich = HashMap<Int, Button>()

    /** Removes the buttons, to set those of the new state. */
    fun refresh() {
        buttons.removeAllViews()
        byWhich.clear()
        root.requestLayout()
    }

    /** Sets the button [which] (DialogInterface.BUTTON_POSITIVE ...) with the text [text]. */
    fun setButton(which: Int, @StringRes text: Int, listener: () -> Boolean) {
        byWhich.remove(which)?.let { buttons.removeView(it) }
        val button = Button(root.context, null, android.R.attr.borderlessButtonStyle).apply {
            setText(text)
            setOnClickListener { listener() }
        }
        byWhich[which] = button
        // neutral on the left, then negative and positive
        val order = intArrayOf(android.content.DialogInterface.BUTTON_NEUTRAL,
            android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_POSITIVE)
        val index = byWhich.keys.count { order.indexOf(it) < order.indexOf(which) }
        buttons.addView(button, index)
    }

    fun getButton(which: Int): Button? = byWhich[which]

    /** Fades the dialog out and closes it. */
    fun fadeOut() {
        root.animate().alpha(0f).setDuration(200L).withEndAction { close() }.start()
    }

    private fun close() {
        val activity = root.context as? FragmentActivity ?: return
        activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>()
            .firstOrNull { it.dialog?.window?.decorView === root.rootView }
            ?.dismissAllowingStateLoss()
    }
}

/**
 * Presenter of the sources of an import dialog in [view] (layout maps_import_dialog): the list of
 * the given files, the chosen one, and a button that picks another file (answered to
 * [fragment]'s onActivityResult, then to [onResult]).
 */
open class SourceManager(private val fragment: Fragment, private val view: View) {

    /** The views of the presenter: its title and the chosen source. */
    class PresenterBinding(private val view: View) {

        fun setTitle(title: CharSequence?) {
            view.findViewById<TextView>(R.id.text_view_sources_title).apply {
                text = title
                visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        fun setSource(source: ImportSource?) {
            view.findViewById<TextView>(R.id.text_view_source_path).text = source?.key() ?: ""
        }
    }

    /** The file picked. */
    class Output(private val path: String) {
        fun data(): String = path
    }

    private val binding = PresenterBinding(view)
    private var output: Output? = null

    init {
        view.findViewById<View>(R.id.button_choose_file).setOnClickListener {
            FilePickerRequest(REQUEST_PICK_FILE, intArrayOf(0)).also { it.allowFiles = true }.show(fragment)
        }
        @Suppress("LeakingThis")
        onBind(binding)
    }

    open fun onBind(binding: PresenterBinding) {}

    /** Shows the lines of the sources list and binds the presenter again. */
    fun setSources(lines: List<CharSequence>) {
        view.findViewById<TextView>(R.id.text_view_sources).text = lines.joinToString("\n")
        onBind(binding)
    }

    /** True when the result is the file picker's, with a file picked ([output]). */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK) {
            return false
        }
        val path = pickedPaths(data).firstOrNull() ?: return false
        output = Output(path)
        return true
    }

    fun output(): Output? = output

    companion object {
        const val REQUEST_PICK_FILE = 12043
    }
}
