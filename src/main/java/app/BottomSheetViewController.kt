package app

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Controller of the bottom sheet behavior attached to given view.
 *
 * @param ctx          the current context
 * @param contentView  the view which holds the bottom sheet behavior
 */
abstract class BottomSheetViewController(
    /**
     * The context reference.
     */
    private val ctx: Context,

    /**
     * Main view inside bottom sheet.
     */
    private val contentView: ViewGroup
) : BottomSheetHost {

    // requested peek height of the content
    private val peekHeightFlow = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /**
     * Bottom sheet behavior usually used to expand/ collapse bottom sheet.
     */
    override val sheetBehavior: SheetBehavior

    init {
        // register bottom sheet behavior and listener of its state
        val behavior = BottomSheetBehavior.from(contentView)
        sheetBehavior = SheetBehavior(behavior)
        // from() reads this tag, on either this view or a direct child of it.
        contentView.tag = this
        addSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            private var slideOffset = -1.0f

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this.slideOffset = slideOffset
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING,
                    BottomSheetBehavior.STATE_EXPANDED,
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // notify about collapsed state
                        onCollapsed()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }
                }
            }
        })

        // register the content view once it is ready
        ViewActions.runFor(contentView) {
            // The content view is registered and also passed as its own ignored view. This cast
            // requires ctx to be an AppActivity.
            ActivityViews.register(getContext() as AppActivity, getContentView(),
                ignoredViews = arrayOf<View>(getContentView()))
        }

        // update behavior according to insets and requested peek height
        val activity = Activities.findHostActivity(ctx)!!
        // combine emits only after both flows have produced a value. peekHeightFlow has no replay,
        // so nothing is applied until updatePeekHeight() is called after collection starts.
        activity.getInsets()
            .combine(peekHeightFlow) { insets: SystemInsets, peekHeight: Int -> insets to peekHeight }
            .onEach { (insets, peekHeight) ->

                // compute height of view
                val height = (getContentView().parent as? View)?.height ?: 0
                // Example: parent height 2000 and topInset 100 give 1900. With bottomInset 50 and
                // a requested peek of 300, peek becomes 350 and max height 1900. A peek of 2000
                // would be capped at 1900.
                val displayFrameH = height - insets.topInset

                // update bottom sheet height depending on screen height
                if (displayFrameH > 0) {
                    setPeekHeight(Math.min(displayFrameH, insets.bottomInset + peekHeight))
                    setMaxHeight(displayFrameH)
                } else {
                    // The parent is not measured yet, so the peek is not capped and the max height
                    // is left unchanged.
                    setPeekHeight(insets.bottomInset + peekHeight)
                }

                // inform about insets update
                onInsetsChanged(insets)

            }.launchIn(Scopes.of(ctx as AppActivity))
    }

    private val savedState = Bundle()

    /**
     * Called when the bottom sheet gets collapsed.
     */
    open fun onCollapsed() {}

    /**
     * Called each time insets or requested peek height change.
     */
    open fun onInsetsChanged(insets: SystemInsets) {}

    /**
     * @return the context reference.
     */
    fun getContext(): Context {
        return ctx
    }

    /**
     * @return main view of the bottom sheet.
     */
    fun getContentView(): ViewGroup {
        return contentView
    }

    /**
     * Request new peek height of the content. Bottom inset is added to it.
     *
     * @param height new peek height of the content
     */
    open fun updatePeekHeight(height: Int) {
        // tryEmit never suspends. With no active collector, the value is dropped rather than kept.
        peekHeightFlow.tryEmit(height)
    }

    /**
     * @return current visible height of the sheet computed from its state
     * and slide offset.
     */
    fun getCurrentHeight(): Int {
        // offset is not defined
        if (java.lang.Float.isNaN(sheetBehavior.slideOffset)) {
            // With no known offset, the full content height is reported.
            return contentView.height
        }

        // check if collapsed state
        return when {
            sheetBehavior.behavior.state == BottomSheetBehavior.STATE_COLLAPSED ->
                sheetBehavior.behavior.write()
            sheetBehavior.slideOffset == 0f ->
                sheetBehavior.behavior.write()
            sheetBehavior.slideOffset == 1f ->
                contentView.height
            // Example: offset -0.5 with write() of 400 gives 200; offset -1 gives 0.
            sheetBehavior.slideOffset < 0f ->
                (sheetBehavior.slideOffset * sheetBehavior.behavior.write() +
                        sheetBehavior.behavior.write()).toInt()
            // Example: offset 0.5, content height 1000 and write() of 400 give 700.
            sheetBehavior.slideOffset > 0f ->
                (sheetBehavior.slideOffset * (contentView.height - sheetBehavior.behavior.write()) +
                        sheetBehavior.behavior.write()).toInt()
            else -> 0
        }
    }

    /**
     * Bottom sheet static helper.
     */
    companion object {

        /**
         * @return reference to instance of the [BottomSheetViewController]
         * available for given [View].
         */
        fun from(v: View): BottomSheetViewController? {
            // try with tag first
            return if (v.tag is BottomSheetViewController) {
                // Only the view itself and its direct parent are checked; deeper descendants
                // return null.
                v.tag as BottomSheetViewController
            } else {
                // try with parent
                val vParent = v.parent
                if (vParent is ViewGroup && vParent.tag is BottomSheetViewController) {
                    vParent.tag as BottomSheetViewController
                } else {
                    null
                }
            }
        }
    }

}
