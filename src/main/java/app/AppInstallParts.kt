package app

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import o.ActionSheet
import o.AppContext
import o.BaseActivity
import o.ContentBuilder
import o.ContentHolder
import o.DirectoryMover
import o.FileManagerActivity
import o.LoadingSwitcher
import o.PageManager
import java.io.File

/*
 * Parts of the page about the alternative app's working folder (app/AppInstallFragment.kt) that
 * no other file holds.
 */

/** Builds the content of a page shown as a dialog: a message with buttons. */
object DialogScreenFactory {

    class Builder(private val context: Context, setup: (Builder) -> Unit) {

        /** The content stands in the page (the fragment's view), not in a dialog window. */
        var embedded = false
            private set

        init {
            setup(this)
        }

        fun setEmbedded(embedded: Boolean) {
            this.embedded = embedded
        }

        fun build(): DialogScreen = DialogScreen(ContentBuilder(context) { isCancelable = true }.build())
    }
}

/** Content of a page shown as a dialog, its message set through [builder]. */
class DialogScreen(private val holder: ContentHolder) {

    fun view(): View = holder.view

    val builder: MessageScreen? = holder.loadingSwitcher?.let { MessageScreen(it) }
}

/** The message of a [DialogScreen]: a picture, a title and a text, and buttons under them. */
class MessageScreen(private val switcher: LoadingSwitcher) {

    fun show(iconRes: Int, title: MessageSpec, message: MessageSpec) {
        val ctx = AppContext.get()
        switcher.showInfo(iconRes, title.get(ctx), message.get(ctx))
    }

    /** Buttons of the message. */
    fun create(): ActionSheet.Buttons = switcher.dialog
}

fun ActionSheet.Buttons.setButton(which: Int, @StringRes textRes: Int, onClick: () -> Boolean) =
        setButton(which, AppContext.get().getText(textRes), onClick)

/** A text of a message: plain, or a string resource whose placeholders take [Arg]s. */
sealed class MessageSpec {

    abstract fun get(context: Context): CharSequence

    class Text(val text: CharSequence) : MessageSpec() {
        override fun get(context: Context): CharSequence = text
    }

    class Resource(@StringRes val resId: Int, vararg val args: Arg) : MessageSpec() {
        override fun get(context: Context): CharSequence =
                context.getString(resId, *args.map { (it as Arg.Text).text }.toTypedArray())
    }

    sealed class Arg {
        class Text(val text: CharSequence) : Arg()
    }
}

/** The alternative app (resources param_A11_alternative_app_*): its name and data folder. */
class ExternalApp private constructor() {

    fun appName(): String = DirectoryMover.alternativeAppName

    /** Data folder of the alternative app, empty when it is not installed. */
    fun appDir(): String = DirectoryMover.getAlternativeAppDataPath()

    /** Name of this app, whose working folder takes the data. */
    fun workingDirName(): String = o.AppInfo.appName()

    companion object {
        val instance = ExternalApp()
    }
}

/** A data folder of an app: there, and readable by this app. */
class AppDir(private val dir: File) {

    fun isInstalled(): Boolean = dir.exists()

    fun hasWorkingDir(): Boolean = dir.canRead()
}

/** Opens the merge of a data folder in the file manager (its page 3). */
class FileOpener private constructor() {

    fun open(activity: BaseActivity, path: String, copyActionAllowed: Boolean, moveActionAllowed: Boolean) =
            FileManagerActivity.showCopy(activity as FileManagerActivity, path, copyActionAllowed, moveActionAllowed)

    companion object {
        val instance = FileOpener()
    }
}

/** State of the file manager's page, as the page tells it (see [PageState]). */
class AppStatus {

    enum class StatusCode(val action: PageState.Action) {
        C01(PageState.Action.NO_ALT_APP),
        C02(PageState.Action.ALT_APP_ACCESSIBLE)
    }
}

/** The page states of this screen (o.PageManager, as FileManagerActivity keeps them). */
fun BaseActivity.statusView(): PageManager = ViewModelProvider(this).get(PageManager::class.java)

fun PageManager.setStatus(code: AppStatus.StatusCode) = setState(code.action)

fun Strings.parseInt(value: String): Int? = value.trim().toIntOrNull()
