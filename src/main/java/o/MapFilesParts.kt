package o

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser

// Small parts the map files dialog (o/MapFilesDialog.kt) calls, written from that caller.

/** Texts of an empty state: a text (string resource) and an optional button under it. */
class StateText {

    class EmptyState(val textRes: Int, val button: BaseButton? = null)

    sealed class BaseButton {
        /** A button showing an icon. */
        class Button(val iconRes: Int) : BaseButton()

        /** A link: the text's `%s` is filled with [url]. */
        class Link(val url: String) : BaseButton()
    }
}

/**
 * Switches a screen between its content (the view [contentId] inside [root]) and an empty state
 * (image, title, description, action buttons) shown in its place.
 */
class ContentSwitcher(private val root: View, private val contentId: Int) {

    private val content: View = root.findViewById(contentId)
    private var emptyView: LinearLayout? = null
    private var actions: LinearLayout? = null

    fun showContent() {
        content.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    fun showEmpty(imageRes: Int, title: StateText.EmptyState, desc: StateText.EmptyState) {
        val ctx = root.context
        val view = emptyView ?: LinearLayout(ctx).also {
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER
            (root as ViewGroup).addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            emptyView = it
        }
        view.removeAllViews()
        view.addView(ImageView(ctx).apply { setImageResource(imageRes) })
        view.addView(TextView(ctx).apply { text = textOf(title) })
        view.addView(TextView(ctx).apply { text = textOf(desc) })
        actions = LinearLayout(ctx).also {
            it.orientation = LinearLayout.HORIZONTAL
            it.gravity = Gravity.CENTER
            view.addView(it)
        }
        content.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    /** Puts an action button ([iconRes]) at [index] of the empty state's buttons. */
    fun setAction(index: Int, iconRes: Int, action: () -> Unit) {
        val row = actions ?: return
        val button = ImageButton(root.context).apply {
            setImageResource(iconRes)
            setOnClickListener { action() }
        }
        if (index < row.childCount) row.removeViewAt(index)
        row.addView(button, minOf(index, row.childCount))
    }

    private fun textOf(state: StateText.EmptyState): CharSequence {
        val button = state.button
        return if (button is StateText.BaseButton.Link) {
            ResourceHelper.getString(state.textRes, button.url)
        } else {
            ResourceHelper.getString(state.textRes)
        }
    }
}

/** Texts of string resources. */
object Lang {
    fun get(resId: Int): String = ResourceHelper.getString(resId)
}

/** [this] text drawn in [color]. */
fun CharSequence.style(color: Int): CharSequence =
    SpannableString(this).also {
        it.setSpan(ForegroundColorSpan(color), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/** HTML text to a styled text. */
object HtmlUtils {
    fun fromHtml(text: String): CharSequence = HtmlFormatter.fromHtml(text)

    /** [html] without its scripts and style sheets, trimmed. */
    fun clean(html: String): String =
        html.replace(Regex("(?is)<(script|style)[^>]*>.*?</\\1>"), "").trim()
}

/** Kinds of files a scan looks for. */
object FileTypeScanner {
    /** A single file item (not a folder). */
    const val ITEM = 1
}

/** Icon of a file by its name. */
object IconResolver {
    fun forName(name: String, type: Int): Int {
        return if (type == FileTypeScanner.ITEM && name.contains('.')) {
            com.dradenia.locus.core.R.drawable.ic_file
        } else {
            com.dradenia.locus.core.R.drawable.ic_folder
        }
    }
}

/** Lists' click listeners. */
object BaseListAdapter {
    interface ItemClickListener {
        fun isClickable(item: ListItem): Boolean
        fun onItemClick(item: ListItem, view: View)
    }

    /** Receiver of a click on a row of a list, with the row's position. */
    interface OnItemClickListener {
        fun onItemClicked(adapter: BaseListAdapter, item: ListItem, itemId: Int)
    }
}

/** Access to the device storage (all-files access from Android 11). */
object StorageHelper {

    /** The app may ask for all-files access (Android 11+ and declared in the manifest). */
    fun hasPermission(): Boolean {
        if (Build.VERSION.SDK_INT < 30) return false
        val ctx = AppContext.context
        return try {
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_PERMISSIONS)
            info.requestedPermissions?.contains("android.permission.MANAGE_EXTERNAL_STORAGE") == true
        } catch (e: Exception) {
            false
        }
    }

    /** The app can read the storage where external maps are. */
    fun isAllowed(): Boolean =
        Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()

    /** Opens the system screen where all-files access is granted. */
    fun openSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
            Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}

/** Links to help pages. */
object HelpLinks {
    // GUESS: the system's documentation of all-files access
    fun storageManager(): String =
        "https://developer.android.com/training/data-storage/manage-all-files"
}

/**
 * A request to pick files and/or folders of the sources [rootDir] in the file browser, answered to
 * the fragment's onActivityResult.
 */
class FilePickerRequest(val requestCode: Int, val rootDir: IntArray) {
    var allowDirectories = false
    var allowFiles = true
    var multiSelect = false
    var requestTag: String? = null

    fun show(fragment: Fragment) {
        val params = FileBrowser.Params(requestCode, rootDir)
            .setCanSelectDir(allowDirectories)
            .setCanSelectFile(allowFiles)
            .setAllowMultiSelect(multiSelect)
        params.setSpecialKey(requestTag ?: "")
        FileBrowser.show(fragment, params)
    }
}

/** Reading of activity results. */
object ResultHelper {
    class ActivityResultWrapper(val resultCode: Int, val data: Intent?) {
        val isOk: Boolean get() = resultCode == Activity.RESULT_OK && data != null
    }
}

/** Picked paths of a result: the file browser's "itemsData", `file:` uris of the data and its clip, or a "paths" string array. */
internal fun pickedPaths(data: Intent?): List<String> {
    if (data == null) return emptyList()
    val paths = ArrayList<String>()
    data.getStringArrayExtra("paths")?.let { paths.addAll(it) }
    data.getStringArrayExtra("itemsData")?.let { paths.addAll(it) }
    val uris = ArrayList<Uri>()
    data.data?.let { uris.add(it) }
    data.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) } }
    for (uri in uris) {
        if (uri.scheme == "file" || uri.scheme == null) uri.path?.let { paths.add(it) }
    }
    return paths.distinct()
}

/** A question asked before a change: confirm runs the listener. */
class ConfirmDialog(private val activity: Activity, private val type: Type) {

    enum class Type { REMOVE, DELETE }

    private var title: CharSequence? = null
    private var onConfirm: ((ConfirmDialog, Int, Any?) -> Boolean)? = null

    fun setTitle(title: CharSequence?): ConfirmDialog {
        this.title = title
        return this
    }

    fun setOnConfirm(listener: (ConfirmDialog, Int, Any?) -> Boolean): ConfirmDialog {
        onConfirm = listener
        return this
    }

    fun show() {
        val message = if (type == Type.REMOVE) com.dradenia.locus.core.R.string.remove
        else com.dradenia.locus.core.R.string.delete
        android.app.AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { d, which ->
                if (onConfirm?.invoke(this, which, null) != false) d.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** Showing of dialog fragments. */
object DialogUtils {
    fun show(dialog: DialogFragment, host: DialogHost, tag: String) {
        val fm = host.getSupportFragmentManager()
        if (fm.isStateSaved) return
        fm.findFragmentByTag(tag)?.let { return }
        dialog.show(fm, tag)
    }

    /** The dialog fragment shown on [host] under [tag], `null` if none. */
    fun find(host: DialogHost, tag: String): DialogFragment? =
        host.getSupportFragmentManager().findFragmentByTag(tag) as? DialogFragment
}

/** Sets the dialog's title (a string resource) and its icon. */
fun common.CustomDialog.Builder.addItem(titleRes: Int, iconRes: Int): common.CustomDialog.Builder =
    setTitle(titleRes, iconRes)

/** Keeps [this] view (a floating button) above the system bars: their height is added to its bottom margin. */
fun View.applyInsets() {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val bottom = params.bottomMargin
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = bottom + bars.bottom
            v.layoutParams = it
        }
        insets
    }
}
