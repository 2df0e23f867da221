package o

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Keeps the undo and redo buttons in step with the attached MapSelection. It registers itself as a
 * listener, so detach() is needed to unregister.
 */
open class UndoRedoPanel(rootView: View) : MapViewListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Constructor based on root activity.
     * @param act root activity
     */
    constructor(act: Activity) : this(act.findViewById<View>(android.R.id.content))

    // view panel
    private var panel: ViewGroup

    // undo button
    val undoButton: FloatingActionButton

    // redo button
    val redoButton: FloatingActionButton

    // link to selection
    private var mapSelection: MapSelection? = null

    init {

        // prepare panel reference
        panel = if (rootView.tag != null && rootView.tag == "view_fab_panel_undo_redo") {
            rootView as ViewGroup
        } else {
            rootView.findViewWithTag<View>("view_fab_panel_undo_redo") as ViewGroup
        }

        // prepare undo and redo buttons
        undoButton = panel.findViewById<View>(com.dradenia.locus.core.R.id.floating_action_button_undo) as FloatingActionButton
        undoButton.setupButton(
                com.dradenia.locus.core.R.drawable.ic_undo, this, this)
        redoButton = panel.findViewById<View>(com.dradenia.locus.core.R.id.floating_action_button_redo) as FloatingActionButton
        redoButton.setupButton(
                com.dradenia.locus.core.R.drawable.ic_redo, this, this)
    }

    /**
     * Assign implementation of map views selection that should be used with buttons.
     */
    fun setMapSelection(selection: MapSelection) {
        // The listener is added before the field is set, and the refresh reads the new selection.
        mapSelection?.removeListener(this)
        selection.addListener(this)
        this.mapSelection = selection
        refreshVisibility(false)
    }

    /**
     * Undo button, under the name the main screen's components use.
     */
    val btnUndo: FloatingActionButton
        get() = undoButton

    /**
     * Redo button, under the name the main screen's components use.
     */
    val btnRedo: FloatingActionButton
        get() = redoButton

    /**
     * Attach the buttons to [selection]; the same as [setMapSelection].
     */
    fun attach(selection: MapSelection) = setMapSelection(selection)

    /**
     * Detach view from selection.
     */
    fun detach() {
        mapSelection?.removeListener(this)
        mapSelection = null
        // With no selection attached, both buttons end up visible, because they are hidden only on
        // an explicit false from canUndo or canRedo.
        refreshVisibility(false)
    }

    /**
     * Refresh visibility of undo and redo buttons based on the state of the attached selection.
     * @param animate if visibility change should be animated
     */
    fun refreshVisibility(animate: Boolean = true) {
        // undo button depends on ability to undo action
        undoButton.setVisibility(
                visibility = if (isRedoOnlyMode || mapSelection?.canUndo() == false) View.INVISIBLE else View.VISIBLE,
                withAnimation = if (animate) ViewAnimation.Type.SCALE else null)

        // redo button depends on ability to redo action
        redoButton.setVisibility(
                visibility = if (isRedoOnlyMode || mapSelection?.canRedo() == false) View.INVISIBLE else View.VISIBLE,
                withAnimation = if (animate) ViewAnimation.Type.SCALE else null)
    }

    /**
     * Defines if both undo and redo buttons should stay hidden.
     * @return <code>true</code> to keep both buttons hidden
     */
    open val isRedoOnlyMode: Boolean
        get() = false

    override fun onSizeChanged(w: Double, h: Double) {
        // do nothing
    }

    override fun onContentChanged(change: MapSelection.ContentChange) {
        // State changes trigger an animated refresh posted through UiExecutor rather than run in
        // place.
        UiHandler.post { refreshVisibility() }
    }

    override fun onClick(v: View) {
        // Clicks on other views are ignored, and without a selection nothing happens.
        when (v) {
            undoButton -> mapSelection?.undo()
            redoButton -> mapSelection?.redo()
        }
    }

    override fun onLongClick(v: View): Boolean {
        // Returning false leaves the long click unconsumed.
        return false
    }
}

/**
 * Set icon [iconRes] of the button and its click and long click listeners.
 */
private fun FloatingActionButton.setupButton(iconRes: Int, click: View.OnClickListener,
        longClick: View.OnLongClickListener) {
    setImageResource(iconRes)
    setOnClickListener(click)
    setOnLongClickListener(longClick)
}

/**
 * Set [visibility] of the button, shown or hidden with the animation [withAnimation] (none if
 * null).
 */
private fun View.setVisibility(visibility: Int, withAnimation: ViewAnimation.Type?) {
    if (withAnimation == null || (this.visibility == visibility && visibility != View.VISIBLE)) {
        this.visibility = visibility
    } else if (visibility == View.VISIBLE) {
        showAnimated(withAnimation)
    } else {
        // like hideAnimated, but ending in the given visibility (INVISIBLE keeps the place)
        animate().cancel()
        val anim = if (withAnimation == ViewAnimation.Type.SCALE) {
            animate().scaleX(0f).scaleY(0f)
        } else {
            animate().alpha(0f)
        }
        anim.setDuration(ViewAnimation.DURATION_MS)
            .withEndAction {
                this.visibility = visibility
                scaleX = 1f
                scaleY = 1f
                alpha = 1f
            }.start()
    }
}
