package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import java.io.File

/*
 * Parts of the file manager's page 3 (o.MoveCopyFragment) that no other file holds.
 */

/** Base of a page of the file manager: the page's title is the screen's title while it shows. */
abstract class FileList : BaseFragment() {

    /** Title of the page, 0 for none. */
    open fun getTitle(): Int = 0

    override fun onResume() {
        super.onResume()
        getTitle().takeIf { it != 0 }?.let { requireActivity().setTitle(it) }
    }
}

/** The data folder taken into the app's root by page 3, and the kinds of its transfer. */
object MoveCopy {

    /** Path of the folder taken (the page's argument "mergeRootFromPath"). */
    var sourcePath: String = ""

    enum class TransferMode { MOVE, COPY }

    /** Name of the app that receives the data. */
    fun appDataDir(): String = DirectoryMover.rootName()

    /** Name of the folder taken. */
    fun dataDirName(): String = File(sourcePath).name

    /** Path of the folder taken. */
    fun dataDirPath(): String = sourcePath
}

/** Setup of the transfer of the file manager's screen: what the page is doing. */
class TransferTask : ViewModel() {

    enum class Mode { REQUEST_ACCESS, INVALID_DIR, MOVE, COPY }

    var mode: Mode? = null
        private set

    var taskStarted = false
        private set

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setTaskStarted(started: Boolean) {
        taskStarted = started
    }
}

/** The transfer setup of this screen. */
fun FragmentActivity.transferSetup(): TransferTask = ViewModelProvider(this).get(TransferTask::class.java)

/** A text of a page's message: a string resource whose placeholders take [Arg]s. */
sealed class DialogText {

    abstract fun get(context: Context): CharSequence

    class Res(@StringRes val resId: Int, vararg val args: Arg) : DialogText() {
        override fun get(context: Context): CharSequence =
                if (args.isEmpty()) context.getText(resId)
                else context.getString(resId, *args.map { (it as Arg.Value).value }.toTypedArray())
    }

    sealed class Arg {
        class Value(val value: CharSequence) : Arg()
    }
}

/** Shows the message [title], [message] under the picture [iconRes]. */
fun LoadingSwitcher.setContent(iconRes: Int, title: DialogText, message: DialogText) {
    val ctx = AppContext.get()
    showInfo(iconRes, title.get(ctx), message.get(ctx))
}

/** Buttons of the message. */
fun LoadingSwitcher.buttons(): BottomPanel = getPanel()

fun LoadingSwitcher.showProgress(progress: Int) = showProgress(progress, "")

/** Hides the message, showing the content. */
fun LoadingSwitcher.setHidden(hidden: Boolean) {
    if (hidden) hide()
}

/** Shows the [state] of the transfer on [switcher]. */
fun updateProgress(switcher: LoadingSwitcher, state: TransferState<File>) {
    when (state) {
        is TransferState.Loading -> switcher.showProgress(state.progress())
        is TransferState.Failed -> switcher.showError(state.error())
        is TransferState.Success -> switcher.showInfo(R.drawable.ill_page_merge_known,
                ResourceUtils.getString(R.string.file_manager_app_data_transfer),
                state.data().absolutePath)
        else -> {}
    }
}

/** The folder the system's folder picker returned (ACTION_OPEN_DOCUMENT_TREE). */
object DirectoryPicker {

    /**
     * Result of the picker: 1 and the folder; 2 for no folder address, 3 for an address that
     * gives no path, 4 for a path that is no folder.
     */
    fun processResult(resultCode: Int, data: Intent?): Pair<Int, Indent?> {
        val uri: Uri = data?.data ?: return Pair(2, null)
        if (resultCode != Activity.RESULT_OK) return Pair(2, null)
        val path = try {
            val docId = DocumentsContract.getTreeDocumentId(uri)
            val parts = docId.split(":", limit = 2)
            if (parts[0].equals("primary", true)) {
                File(Environment.getExternalStorageDirectory(), parts.getOrElse(1) { "" }).path
            } else {
                "/storage/" + parts[0] + "/" + parts.getOrElse(1) { "" }
            }
        } catch (e: Exception) {
            uri.path
        } ?: return Pair(3, null)
        val dir = File(path)
        if (!dir.isDirectory) return Pair(4, null)
        return Pair(1, Indent(dir))
    }
}

/** Whether [path1] and [path2] lie on one storage (their first two folders agree). */
fun PathUtils.isOnSameStorage(path1: String, path2: String): Boolean {
    fun storage(path: String): String = File(path).absolutePath.split('/').filter { it.isNotEmpty() }
            .take(2).joinToString("/")
    return storage(path1) == storage(path2)
}

/** Index of the checked button, -1 for none. */
fun RadioGroupSet.selectedIndex(): Int = getSelectedIndex()

fun app.AppColors.warning(): Int = getAlertColor()

/** Path of the folder, null for a path text that names none. */
fun Indent.path(): String? = (data() as? File)?.path ?: data().toString().ifBlank { null }

fun ErrorResult.code(): Int = code

/** Sizes in bytes as the user reads them. */
object SizeFormatter {
    fun format(size: java.math.BigInteger): String =
            android.text.format.Formatter.formatFileSize(AppContext.get(), size.toLong())
}

/** Row of buttons under the content of the page (the radio choice's Continue and Cancel). */
fun ContentHolder.actionDialog(): BottomPanel? {
    val root = view as? android.view.ViewGroup ?: return null
    return root.getTag(R.id.content_action_dialog) as? BottomPanel
            ?: BottomPanel(root.context).also {
                it.visibility = android.view.View.GONE
                root.addView(it)
                root.setTag(R.id.content_action_dialog, it)
            }
}

fun BottomPanel.show() = ViewAnimator.show(this)

/** The app's colours, for buttons. */
fun Context.colors(): ButtonColors = ButtonColors

object ButtonColors {

    /**
     * Styles the button [which] of [buttons]: text colour [color] (null keeps its own) at
     * [alphaPercent] percent opacity.
     */
    fun styleButton(buttons: BottomPanel, which: Int, color: Int?, alphaPercent: Int) {
        val button = buttons.findViewWithTag<android.widget.Button>(which) ?: return
        color?.let { button.setTextColor(it) }
        button.alpha = alphaPercent / 100f
    }
}

/** Whether the move stops the app's service first (off: it is stopped). */
fun Preferences.serviceSetting(): BooleanSetting = BooleanSetting("KEY_B_FILE_MANAGER_MOVE_KEEP_SERVICE", true)

/** Whether the app starts again after the move (off: no restart). */
fun Preferences.restartSetting(): BooleanSetting = BooleanSetting("KEY_B_FILE_MANAGER_MOVE_RESTART", true)

fun BooleanSetting.isOn(): Boolean = currentValue()
