package o

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * Builds the content of a screen laid out as a dialog: the screen's own layout over a bar of
 * buttons (positive, negative, neutral), which its [ExportDialog] sets.
 */
class ExportDialogBuilder(private val activity: Activity, configure: (ExportDialogBuilder) -> Unit) {

    /** Size of the screen. */
    enum class ScreenMode { SCREEN_NORMAL }

    /** Frame of the content. */
    enum class LayoutMode { BASE }

    /** Buttons of the bar. */
    enum class ButtonsMode { PRIM_SEC }

    private var screen = ScreenMode.SCREEN_NORMAL
    private var base = LayoutMode.BASE
    private var buttons = ButtonsMode.PRIM_SEC

    init {
        configure(this)
    }

    fun setScreen(mode: ScreenMode) {
        screen = mode
    }

    fun setBase(mode: LayoutMode) {
        base = mode
    }

    fun setPrimSec(mode: ButtonsMode) {
        buttons = mode
    }

    /** The content: the layout [layoutRes] over the buttons' bar. */
    fun create(layoutRes: Int): Content {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val inner = LayoutInflater.from(activity).inflate(layoutRes, root, false)
        root.addView(inner, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        root.addView(bar)
        return Content(root, ExportDialog(bar))
    }

    /** Content made by [create]: its [view] and the [dialog] of its buttons. */
    class Content(private val view: View, private val dialog: ExportDialog) {
        fun view(): View = view
        fun dialog(): ExportDialog? = dialog
    }
}

/**
 * Buttons' bar of a screen laid out as a dialog: a button for each of
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, shown once set.
 */
class ExportDialog(private val bar: LinearLayout) {

    private val buttons = HashMap<Int, Button>()

    /** Sets the button [which] to [text]; a tap calls [listener] with [which]. */
    fun setButton(which: Int, text: CharSequence, listener: (Int) -> Boolean) {
        val button = buttons.getOrPut(which) {
            Button(bar.context).also {
                it.id = when (which) {
                    DialogInterface.BUTTON_POSITIVE -> android.R.id.button1
                    DialogInterface.BUTTON_NEGATIVE -> android.R.id.button2
                    else -> android.R.id.button3
                }
                bar.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        button.text = text
        button.setOnClickListener { listener(which) }
    }
}
