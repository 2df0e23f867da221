package o

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Base container of composed views. Children are placed by constraints; their layout params add
 * the keyline margin ([LayoutParams.startMargin]), the vertical placement ([LayoutParams.weight])
 * and the view they hang from ([LayoutParams.anchorId], [LayoutParams.anchorType]).
 */
open class BaseLayout @JvmOverloads constructor(
        ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(ctx, attrs, defStyleAttr) {

    class LayoutParams : ConstraintLayout.LayoutParams {

        constructor(width: Int, height: Int) : super(width, height)
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source)

        /** Start margin; for a guideline its distance from the start of the parent. */
        var startMargin: Int
            get() = if (orientation != -1) guideBegin else marginStart
            set(value) {
                if (orientation != -1) guideBegin = value else marginStart = value
            }

        /** Vertical placement between top (0) and bottom (1) constraints. */
        var weight: Float
            get() = verticalBias
            set(value) {
                verticalBias = value
            }

        /** View whose bottom this view is bound to (0 for none). */
        var anchorId: Int
            get() = if (bottomToBottom == UNSET) 0 else bottomToBottom
            set(value) {
                bottomToBottom = if (value == 0) UNSET else value
            }

        /** 0: starts at the parent start (full width); other values leave the start as set. */
        var anchorType: Int = -1
            set(value) {
                field = value
                if (value == 0) {
                    startToEnd = UNSET
                    startToStart = PARENT_ID
                }
            }
    }

    /** Sets up the children after the layout was inflated; nothing by default. */
    protected open fun initView() {}

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams =
            LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams =
            LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams
}
