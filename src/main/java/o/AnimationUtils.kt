package o

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Showing and hiding of screen parts.
 */
object AnimationUtils {

    /** Runs [action] on the screen of [context] once the current step (a tap's feedback) is done. */
    fun execute(context: Context, action: () -> Unit) {
        android.os.Handler(context.mainLooper).post { action() }
    }

    /** The next child [flipper] shows fades in, the one it hides fades out. */
    @JvmStatic
    fun fadeIn(flipper: android.widget.ViewAnimator) {
        flipper.setInAnimation(flipper.context, android.R.anim.fade_in)
        flipper.setOutAnimation(flipper.context, android.R.anim.fade_out)
    }

    /** Shows [view] when [visible] is true, hides it (GONE) otherwise. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = FabHelper.setVisible(view, visible)

    /**
     * Makes [view] a visible button of the screen of [context] that runs [listener] on a click.
     */
    @JvmStatic
    fun attachClickListener(context: Context, view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(listener)
        setVisible(view, listener != null)
    }

    /**
     * Empties [group] for new content: removes its child views, without the group's layout
     * animation unless [animated].
     */
    @JvmStatic
    fun animate(group: ViewGroup, animated: Boolean) {
        val transition = group.layoutTransition
        if (!animated) {
            group.layoutTransition = null
        }
        group.removeAllViews()
        group.layoutTransition = transition
    }

    /**
     * Shows or hides (fading in) the parts of the panel [group] below its first child, the header
     * row that stays shown.
     */
    /** Turns the layout animation of [group] on or off. */
    @JvmStatic
    fun setAnimateLayoutChanges(group: ViewGroup, animate: Boolean) {
        group.layoutTransition = if (animate) android.animation.LayoutTransition() else null
    }

    @JvmStatic
    fun animateVisibility(group: ViewGroup, visible: Boolean) {
        for (i in 1 until group.childCount) {
            setVisibleAnimated(group.getChildAt(i), visible)
        }
    }

    /** Colours the floating button [fab] with [color], fading the change in. */
    @JvmStatic
    fun animateFab(fab: View, color: Int) {
        fab.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
        fab.alpha = 0f
        fab.animate().alpha(1f).setDuration(200L).start()
    }

    /** Shows or hides (GONE) [view], fading it in when it is shown. */
    @JvmStatic
    fun setVisibleAnimated(view: View, visible: Boolean) {
        if (visible && view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(200L).start()
        } else if (!visible) {
            view.visibility = View.GONE
        }
    }

    /** How a field's input is helped (see [Params]). */
    enum class Mode { EDITING }

    /** Input help of a text field: its lines, and a clear icon while it is being edited. */
    class Params {
        var count = 1
        var mode = Mode.EDITING
        var enabled = false
    }

    /**
     * Hiding and showing of a screen's parts while their fields are filled: while a part is shown,
     * each change of its text fields is told to the listener it was shown with.
     */
    object Helper {

        private val active = java.util.WeakHashMap<View, () -> Unit>()

        /** Removes the children of [group]. */
        fun clearViews(group: ViewGroup, animated: Boolean) {
            animate(group, animated)
            group.removeAllViews()
        }

        fun setVisibility(view: View, visibility: Int) {
            view.visibility = visibility
        }

        /** Hides [view]; changes of its fields are not told while it is hidden. */
        fun setInvisible(view: View, listener: () -> Unit) {
            active.remove(view)
            view.visibility = View.INVISIBLE
        }

        /** Shows [view]; from now on each change of its text fields is told to [listener]. */
        fun setVisible(view: View, listener: () -> Unit) {
            watchFields(view, view)
            active[view] = listener
            view.visibility = View.VISIBLE
        }

        private fun watchFields(root: View, view: View) {
            if (view is android.widget.EditText) {
                if (view.getTag(com.dradenia.locus.core.R.id.edit_text_name) == null) {
                    view.setTag(com.dradenia.locus.core.R.id.edit_text_name, root)
                    view.addTextChangedListener(object : android.text.TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: android.text.Editable?) {
                            active[root]?.invoke()
                        }
                    })
                }
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) watchFields(root, view.getChildAt(i))
            }
        }

        /** Applies the input help [params] to [input]. */
        fun setParams(input: android.widget.EditText, params: Params) {
            input.maxLines = params.count
            if (params.enabled && params.mode == Mode.EDITING) {
                TextFieldBinder.bind(input, TextFieldBinder.Options().apply {
                    text = input.text
                    clearMode = TextFieldBinder.ClearMode.EDITING
                })
            }
        }
    }
}
