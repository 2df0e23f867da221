package o

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

/**
 * State of the pages of a screen made of pages (the file manager): the page shown, the pages
 * shown before it (back goes to them), and the modes of the screen.
 */
class PageManager : ViewModel() {

    private val history = ArrayDeque<Long>()
    private var current = -1L

    /** The page shown; setting a new one keeps the one before for [goBack]. */
    var pageId: Long
        get() = current
        set(value) {
            if (current >= 0L) {
                history.addLast(current)
            }
            current = value
            error = null
        }

    /** The root folder is being moved (no page was asked for). */
    var moveMode = false

    /** A backup is being restored. */
    var restoreMode = false

    fun canGoBack(): Boolean = history.isNotEmpty()

    /** Returns to the page shown before (the screen's back stack shows it). */
    fun goBack() {
        current = history.removeLastOrNull() ?: -1L
        error = null
    }

    /** The error of the work of the page shown, null while there is none. */
    var error: UiText? = null
        private set

    /** Keeps [message] as the error of the page shown (until another page is shown or [reset]). */
    fun showError(message: UiText) {
        error = message
    }

    /** The state the page shown set (app.PageState.Action), null while it set none. */
    var state: app.PageState.Action? = null
        private set

    fun setState(action: app.PageState.Action) {
        state = action
    }

    /** Forgets the pages and modes. */
    fun reset() {
        history.clear()
        error = null
        state = null
        current = -1L
        moveMode = false
        restoreMode = false
    }
}

/** The page of the file manager shown last, kept for the app. */
object PageIdStore {
    var pageId: Long = -1L
}

/**
 * Builds the layout of a screen made of pages: a toolbar over the container of the pages.
 */
class PageScreenBuilder(private val activity: AppCompatActivity, setup: PageScreenBuilder.() -> Unit) {

    enum class Mode { SCREEN_NORMAL, SCREEN_DIALOG }
    enum class Base { BASE, NONE }
    enum class Container { FRAME_LAYOUT }

    var mode = Mode.SCREEN_NORMAL
    var base = Base.BASE
    var container = Container.FRAME_LAYOUT
    var fullScreen = false

    init {
        setup()
    }

    fun create(): PageScreen = PageScreen(activity, this)
}

/**
 * Layout of a screen made of pages: [toolbar] and [root], the container of the pages.
 */
class PageScreen internal constructor(private val activity: AppCompatActivity, builder: PageScreenBuilder) {

    /** Container of the pages. */
    val root: FrameLayout = FrameLayout(activity).apply { id = View.generateViewId() }

    /** Toolbar of the screen (with its base only). */
    var toolbar: Toolbar? = if (builder.base == PageScreenBuilder.Base.BASE) Toolbar(activity) else null
        private set

    private val fullScreen = builder.fullScreen
    private var host: DialogHost? = null

    /** Sets the layout as the content of [activity], titled [titleRes]. */
    fun attach(activity: AppCompatActivity, @StringRes titleRes: Int) {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        toolbar?.let {
            layout.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            activity.setSupportActionBar(it)
            it.setTitle(titleRes)
        }
        val height = if (fullScreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        layout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, height)
        activity.setContentView(layout)
    }

    /** Host of the screen's dialogs. */
    fun dialogHost(): DialogHost? = host ?: DialogHost(activity).also { host = it }

    /** Shows the dialogs of a page screen: a picture, a title, a text and buttons. */
    class DialogHost(private val activity: AppCompatActivity) {

        private var dialog: ConfigDialog? = null

        /** Shows [content] under the picture [illId] and the title of [title]. */
        fun show(@DrawableRes illId: Int, title: ActionDialog.Config, content: ActionDialog.Config,
                 rejectable: Boolean) {
            dialog = ConfigDialog(activity).also {
                it.show(illId, activity.getString(title.textRes), content.text(activity), rejectable)
            }
        }

        /** The dialog shown last. */
        fun dialog(): ConfigDialog = dialog!!
    }
}

/**
 * Texts of an action dialog: a text resource whose placeholders take the options' values.
 */
object ActionDialog {

    sealed class Option {
        class Value(val value: CharSequence) : Option()
    }

    class Config(@StringRes val textRes: Int, val options: Array<Option> = emptyArray()) {
        fun text(activity: android.content.Context): String =
            activity.getString(textRes, *options.map { (it as Option.Value).value }.toTypedArray())
    }
}

/**
 * A dialog with a picture, a title, a text and buttons, added while it is shown.
 */
class ConfigDialog(private val activity: FragmentActivity) {

    private val dialog = Dialog(activity)
    private val buttons = LinearLayout(activity)

    fun show(@DrawableRes illId: Int, title: CharSequence, text: CharSequence, rejectable: Boolean) {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(ImageView(activity).apply { setImageResource(illId) })
        layout.addView(TextView(activity).apply { this.text = title })
        layout.addView(TextView(activity).apply { this.text = text })
        layout.addView(buttons)
        dialog.setContentView(layout)
        dialog.setCancelable(rejectable)
        dialog.show()
    }

    /** Adds the button [which] titled [textRes]; a click runs [onClick], which closes the dialog when it answers true. */
    fun setButton(which: Int, @StringRes textRes: Int, onClick: () -> Boolean) {
        buttons.addView(Button(activity).apply {
            setText(textRes)
            tag = which
            setOnClickListener {
                if (onClick()) dialog.dismiss()
            }
        })
    }
}

/**
 * Puts [fragment] in the view [containerId] of the screen, in place of what it held; with
 * [addToBackStack], back returns to what it held.
 */
fun FragmentActivity.showFragment(containerId: Int, fragment: androidx.fragment.app.Fragment,
                                  addToBackStack: Boolean = false) {
    val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}

/** The app's root folder, which the file manager moves. */
object RootFull {

    /** Path of the app's root folder. */
    fun current(): String = o.AppInfo.getRootDir().absolutePath

    /** The root folder as the user reads it. */
    fun currentLabel(): String = current()
}

/** The app's private storage (internal memory). */
object PathStorage {
    val rootPath: String
        get() = AppContext.get().filesDir.parentFile!!.absolutePath
}

/** The file manager that hosts this page. */
fun androidx.fragment.app.Fragment.activityHost(): FileManagerActivity = requireActivity() as FileManagerActivity

/** Shows the page [pageId] next, its arguments set by [setArgs]. */
fun FileManagerActivity.navigateNext(pageId: Long, setArgs: (android.os.Bundle) -> Unit) {
    showPage(pageId) { setArgs(this) }
}
