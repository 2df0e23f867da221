package o

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * What a screen's empty state shows: texts, where each placeholder (`%1$s`, ...) of [Text] is
 * drawn as the icon of its [Action].
 */
object EmptyStateInfo {

    /** The text of the string [textRes], its placeholders shown by [actions]. */
    class Text(@StringRes val textRes: Int, vararg val actions: Action) {

        /** The text, each placeholder replaced by its action's icon. */
        fun resolve(context: Context): CharSequence {
            val mark = "\uFFFC"
            val text = SpannableString(context.getString(textRes, *Array(actions.size) { mark }))
            var from = 0
            actions.forEach { action ->
                val at = text.indexOf(mark, from)
                if (at < 0) return@forEach
                if (action is Action.Icon) {
                    ContextCompat.getDrawable(context, action.iconRes)?.let {
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        text.setSpan(ImageSpan(it), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                from = at + 1
            }
            return text
        }
    }

    /** A part of a text standing for an action. */
    sealed class Action {

        /** The action shown as its icon [iconRes]. */
        class Icon(@DrawableRes val iconRes: Int) : Action()
    }
}

/**
 * The empty state of a screen's content (the view [containerId] of [activity]): while shown, an
 * image, a title, a description and action buttons stand instead of the container's other views.
 */
class EmptyPanel(private val activity: Activity, containerId: Int) {

    private val container: ViewGroup = activity.findViewById(containerId)

    // the empty state's views, made when first shown
    private var panel: LinearLayout? = null

    private var actions: LinearLayout? = null

    /**
     * Show the empty state with [imageRes] (0 for none), [title] and [description]; a non-empty
     * [buttonText] adds a button running [buttonAction]. [visible] false prepares it hidden.
     */
    fun show(
        @DrawableRes imageRes: Int,
        title: EmptyStateInfo.Text,
        description: EmptyStateInfo.Text,
        buttonText: CharSequence,
        buttonAction: (() -> Unit)?,
        visible: Boolean
    ) {
        val panel = panel ?: createPanel()
        panel.removeAllViews()
        if (imageRes != 0) {
            panel.addView(ImageView(activity).apply { setImageResource(imageRes) })
        }
        panel.addView(TextView(activity).apply {
            gravity = Gravity.CENTER
            text = title.resolve(activity)
        })
        panel.addView(TextView(activity).apply {
            gravity = Gravity.CENTER
            text = description.resolve(activity)
        })
        if (buttonText.isNotEmpty()) {
            panel.addView(Button(activity).apply {
                text = buttonText
                setOnClickListener { buttonAction?.invoke() }
            })
        }
        val actions = LinearLayout(activity).apply { gravity = Gravity.CENTER }
        this.actions = actions
        panel.addView(actions)
        setVisible(!visible)
    }

    /**
     * Add to the shown empty state, at [position] of its action buttons, a button with
     * [iconRes] running [action].
     */
    fun addAction(position: Int, @DrawableRes iconRes: Int, action: () -> Unit): View {
        val row = actions ?: throw IllegalStateException("addAction(), empty state not shown")
        val button = ImageButton(activity).apply {
            setImageResource(iconRes)
            tag = "empty_state_action_$position"
            setOnClickListener { action() }
        }
        row.addView(button, position.coerceIn(0, row.childCount))
        return button
    }

    /**
     * [contentVisible] true shows the container's content and hides the empty state, false
     * shows the empty state instead.
     */
    fun setVisible(contentVisible: Boolean) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            child.visibility = if ((child === panel) != contentVisible) View.VISIBLE else View.GONE
        }
    }

    private fun createPanel(): LinearLayout {
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        container.addView(panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        this.panel = panel
        return panel
    }
}
