package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import android.view.LayoutInflater

/**
 * Builds the layout of a page: its content (a layout resource, or none) in a container, with an
 * action sheet under it (a picture, a title, a message and buttons).
 */
class LayoutBuilder(private val context: Context, setup: LayoutBuilder.() -> Unit = {}) {

    enum class Container { FRAME_LAYOUT, LINEAR_LAYOUT }

    private var container = Container.FRAME_LAYOUT
    private var fill = false

    init {
        setup()
    }

    fun setContainer(container: Container) {
        this.container = container
    }

    /** The layout fills its parent. */
    fun setFillEnabled(fill: Boolean) {
        this.fill = fill
    }

    fun build(): LayoutHolder = build(0)

    private var layoutType: ContentBuilder.ScrollType? = null

    /** The layout is a plain container: a list for RECYCLER_VIEW (see [buildView]). */
    fun setLayoutType(type: ContentBuilder.ScrollType) {
        layoutType = type
    }

    /** A list alone for the layout type RECYCLER_VIEW, else as [build]. */
    fun buildView(): LayoutHolder = if (layoutType == ContentBuilder.ScrollType.RECYCLER_VIEW) {
        LayoutHolder(androidx.recyclerview.widget.RecyclerView(context).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        }, null)
    } else {
        build()
    }

    fun build(@LayoutRes layoutRes: Int): LayoutHolder {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val size = if (fill) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        val content: ViewGroup = if (container == Container.LINEAR_LAYOUT) {
            LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        } else {
            FrameLayout(context)
        }
        if (layoutRes != 0) {
            LayoutInflater.from(context).inflate(layoutRes, content, true)
        }
        root.addView(content)
        val sheet = ActionSheet(context)
        root.addView(sheet.view)
        return LayoutHolder(root, sheet)
    }
}

/** The layout made by [LayoutBuilder]: its [view] and its action sheet. */
class LayoutHolder(val view: View, private val actionSheet: ActionSheet?) {
    fun getActionSheet(): ActionSheet? = actionSheet
}

/**
 * The action sheet of a page: a picture, a title, a message and buttons; hidden until it has content.
 */
class ActionSheet(context: Context) {

    val view = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        visibility = View.GONE
    }
    private val image = ImageView(context).also { view.addView(it) }
    private val title = TextView(context).also { view.addView(it) }
    private val message = TextView(context).also { view.addView(it) }
    private val buttons = Buttons(LinearLayout(context).also { view.addView(it) })

    /** Shows the picture [illId], the title [titleActions] and the message [messageActions]. */
    fun setContent(@DrawableRes illId: Int, titleActions: UiText, messageActions: UiText) {
        image.setImageResource(illId)
        title.text = titleActions.get(view.context)
        message.text = messageActions.get(view.context)
        view.visibility = View.VISIBLE
    }

    /** Shows [text] as the sheet's message. */
    fun showMessage(text: CharSequence) {
        message.text = text
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    /** The buttons of the sheet. */
    fun dialog(): Buttons = buttons

    /** Buttons of a sheet, by their kind ([android.content.DialogInterface.BUTTON_POSITIVE] ...). */
    class Buttons(private val bar: LinearLayout) {

        /** Sets the button [which] titled [text]; a click runs [onClick]. */
        fun setButton(which: Int, text: CharSequence, onClick: () -> Boolean) {
            bar.findViewWithTag<Button>(which)?.let { bar.removeView(it) }
            bar.addView(Button(bar.context).apply {
                this.text = text
                tag = which
                setOnClickListener { onClick() }
            })
        }
    }
}

/** The alternative app: the other edition of the app, whose data may be shared. */
object ExternalCache {

    /** Its name. */
    fun appName(): String = ResourceUtils.getString(com.dradenia.locus.core.R.string.param_A11_alternative_app_name)

    /** Its package. */
    fun appId(): String = ResourceUtils.getString(com.dradenia.locus.core.R.string.param_A11_alternative_app_data_package)
}
