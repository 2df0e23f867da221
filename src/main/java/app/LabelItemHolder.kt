package app

import o.ScreenMetrics
import o.ViewHelper
import o.hide
import o.show
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.core.R

/**
 * Class for representing view of a label item.
 *
 *
 * Constructor
 * @param item source item
 */
class LabelItemHolder(
    private val context: android.content.Context,
    item: LabelItem
) {
    fun getItem(): LabelItem {
        return item
    }

    /**
     * Reference to source data object.
     */
    private val item = item

    /**
     * Action button of item.
     */
    private var actionButton: ImageButton? = null

    /**
     * Get internal instance of `ImageButton` used for execution of called action.
     * @return defined `ImageButton` or `null` if not available
     */
    fun getActionButton(): ImageButton? {
        return actionButton
    }

    /**
     * Prepare view item for item.
     * @param linearLayout target layout
     * @param listener custom click listener on action button
     * @param onItemClick optional click listener on whole item
     */
    fun addToLayout(
        linearLayout: ViewGroup,
        listener: View.OnClickListener?,
        onItemClick: ((LabelItem) -> Unit)?
    ) {
        // prepare layout
        View.inflate(context, R.layout.view_label_item, linearLayout)
        // Inflating with a root appends the new view, so the item is the last child.
        val itemLayout = linearLayout.getChildAt(linearLayout.childCount - 1)

        // get components
        val linearLayoutInner = itemLayout.findViewById<LinearLayout>(R.id.linear_layout_inner_view)
        val imageViewIcon = itemLayout.findViewById<ImageView>(R.id.image_view_icon)
        val textViewTitle = itemLayout.findViewById<TextView>(R.id.text_view_title)
        // This is reassigned on every addToLayout call, so it refers to the most recently added
        // view.
        actionButton = itemLayout.findViewById<ImageButton>(R.id.image_button_action)

        // setup layout
        val shape = GradientDrawable()
        shape.setCornerRadius(ScreenMetrics.dpToPixels(8f))
        shape.setColor(item.getBackgroundColor())
        ViewHelper.setBackgroundKeepPadding(linearLayoutInner, shape)
        // Only a positive minimum width is applied; zero keeps the layout's own width.
        if (item.getMinWidth() > 0) {
            linearLayoutInner.setMinimumWidth(item.getMinWidth())
        }

        // setup image
        var display = false
        // An icon resource takes precedence over a bitmap when both are set.
        when {
            item.getIconRes() != 0 -> {
                display = true
                imageViewIcon.setImageResource(item.getIconRes())
            }

            item.getIconBitmap() != null -> {
                display = true
                imageViewIcon.setImageBitmap(item.getIconBitmap())
            }
        }
        // Without any icon, the view is removed with GONE so it takes no space.
        if (!display) {
            imageViewIcon.setVisibility(View.GONE)
        }

        // setup text
        textViewTitle.setText(item.getTitle())
        textViewTitle.setTextColor(item.getTextColor())

        // setup action button
        val btnAction = actionButton
        // This is null when the inflated layout has no action button.
        if (btnAction != null) {
            // The button is shown only with a listener and an action icon other than var_empty;
            // otherwise it is hidden.
            if (listener != null && item.getActionIconRes() != R.drawable.var_empty) {
                btnAction.show()
                btnAction.setImageResource(item.getActionIconRes())
                btnAction.setOnClickListener(listener)
            } else {
                btnAction.hide()
            }
        }

        // set tag item layout
        itemLayout.tag = this

        // set standard click listener if required
        if (onItemClick != null) {
            // The selectable background is set only when the item is clickable.
            ViewHelper.setSelectableBackground(itemLayout)
            itemLayout.setOnClickListener { onItemClicked(onItemClick, this@LabelItemHolder, it) }
        }
    }

    companion object {

        /**
         * Internal listener method.
         * @param onItemClick listener to action
         * @param me holder where listener was initialized
         * @param view pointer to view with listener set
         */
        private fun onItemClicked(
            onItemClick: (LabelItem) -> Unit,
            me: LabelItemHolder,
            view: View
        ) {
            // The holder's own item is passed, not anything read from the clicked view.
            onItemClick(me.item)
        }
    }
}
