package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradenia.android.library.core.R
import o.BaseActivity
import o.HtmlImageGetter
import o.HtmlTextHelper
import o.ResourceUtils

/*
 * What app.ViewUtils asks for and no other class of the build holds.
 */

/** The toolbar of an activity's content (the view R.id.toolbar) used as its action bar. */
class ActivityToolbar(private val activity: BaseActivity) {

    fun prepare(): ActivityToolbar {
        activity.findViewById<Toolbar?>(R.id.toolbar)?.let { activity.setSupportActionBar(it) }
        return this
    }

    fun setTitle(title: CharSequence): ActivityToolbar {
        activity.title = title
        return this
    }
}

/** Tells plain text from HTML that a text view shows and HTML that needs a web view. */
object HtmlParser {

    enum class ContentType { PLAIN, HTML_SIMPLE, HTML_COMPLEX }

    // tags that a text view can't draw
    private val complexTags = Regex("<(table|script|style|iframe|video|audio|form|svg)\\b", RegexOption.IGNORE_CASE)

    fun isHtml(text: String): Boolean = HtmlTextHelper.isHtmlLike(text)

    fun getContentType(text: String): ContentType = when {
        !isHtml(text) -> ContentType.PLAIN
        complexTags.containsMatchIn(text) -> ContentType.HTML_COMPLEX
        else -> ContentType.HTML_SIMPLE
    }

    @Suppress("DEPRECATION")
    fun parse(text: String, imageGetter: Html.ImageGetter): CharSequence =
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
}

/** [text] parsed as HTML in this view, selectable when [selectable]. */
fun TextView.setHtmlText(text: String, selectable: Boolean = false) {
    setTextIsSelectable(selectable)
    setText(HtmlParser.parse(text, HtmlImageGetter.getInstance()))
}

/** [text] in this view, parsed as HTML when [showHtmlMode] and it is HTML. */
fun TextView.setTextContent(text: CharSequence, showHtmlMode: Boolean = false) {
    if (showHtmlMode && HtmlParser.isHtml(text.toString())) setHtmlText(text.toString()) else setText(text)
}

/** Something that holds a text ([ViewUtils.toCharSequence] shows its text). */
interface TextHolder {
    fun getValue(): Value

    interface Value {
        fun getText(): CharSequence
    }
}

/** Tasks run one after another away from the main thread. */
class TaskGroup {

    private val tasks = ArrayList<BackgroundTask>()

    fun addTask(task: BackgroundTask) {
        tasks.add(task)
    }

    /** Run the tasks for [activity]; [tag] names the run. */
    fun start(activity: o.HostActivity, tag: String) {
        val control = TaskControl()
        Thread({
            for (task in tasks) {
                if (control.isCancelled || activity.isFinishing) break
                task.prepare()
                task.execute(control)
            }
        }, tag).start()
    }
}

/** One task of a [TaskGroup]. */
abstract class BackgroundTask {
    abstract fun prepare()
    abstract fun execute(control: TaskControl)
}

/** Control of a running [TaskGroup]. */
class TaskControl {
    @Volatile
    var isCancelled = false
}

/** State flags that [ViewUtils.checkView] gives a view, and who hears of a change. */
object ViewChange {
    const val ENABLED = 1
    const val VISIBLE = 2
    const val SELECTED = 4

    fun interface Callback {
        fun onChanged(view: View)
    }
}

/** Gives the view the states of [flags] ([ViewChange]); true when one of them changed. */
fun View.applyState(flags: Int, callback: ViewChange.Callback?): Boolean {
    val enabled = flags and ViewChange.ENABLED != 0
    val visibility = if (flags and ViewChange.VISIBLE != 0) View.VISIBLE else View.GONE
    val selected = flags and ViewChange.SELECTED != 0
    val changed = isEnabled != enabled || this.visibility != visibility || isSelected != selected
    isEnabled = enabled
    this.visibility = visibility
    isSelected = selected
    if (changed) callback?.onChanged(this)
    return changed
}

/** History of an auto-complete field (its tag), which its clear icon may offer to remove. */
interface SearchHistory {
    fun hasItems(): Boolean
    fun clear()
}

/** Sizes of the hint buttons and of the popup that a hint shows. */
enum class IconSize(private val sizeDp: Int, private val paddingDp: Int) {
    HINT_BUTTON(40, 8),
    HINT_POPUP(64, 0);

    private fun px(dp: Int) = (dp * ResourceUtils.resources.displayMetrics.density + 0.5f).toInt()

    val width: Int get() = px(sizeDp)
    val height: Int get() = px(sizeDp)
    val padding: Int get() = px(paddingDp)
}

/** Drawables drawn into bitmaps of an [IconSize]. */
object Drawables {

    fun toBitmap(drawable: Drawable, size: IconSize): Bitmap {
        val bitmap = Bitmap.createBitmap(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    fun addPadding(drawable: Drawable, padding: Int): Drawable = InsetDrawable(drawable, padding)
}
