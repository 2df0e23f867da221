package app

import o.ScreenMetrics
import o.ThemeColors
import app.ViewUtils
import icons.IconBuilder

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException
import java.util.Locale

/**
 * Scroll view used for paths to provide hierarchical navigation between folders.
 */
abstract class PathNavigator(val scrollView: HorizontalScrollView) {

    /**
     * Parent item.
     */
    var parentController: PathController? = null

    /**
     * Container for views assigned to path.
     */
    private val container: LinearLayout

    /**
     * Inflater for path items.
     */
    private val inflater: LayoutInflater

    /**
     * Controller opened by the back button.
     */
    private var backController: PathController? = null

    /**
     * Back icon.
     */
    @DrawableRes
    private var iconRes: Int = 0


    /**
     * The scroll view's first child must be a LinearLayout; anything else, including no child,
     * fails construction with InvalidParameterException.
     */
    init {
        val containerL = scrollView.getChildAt(0)
        if (containerL == null || containerL !is LinearLayout) {
            throw InvalidParameterException("Scroll view miss main inner container")
        }
        container = containerL

        // create local layout inflater
        inflater = LayoutInflater.from(scrollView.context)
    }

    /**
     * Set back controller used for navigation.
     * @param controller controller
     * @param iconRes icon for back button
     */
    fun setBackController(controller: PathController, @DrawableRes iconRes: Int) {
        backController = controller
        this.iconRes = iconRes
    }

    /**
     * Add item into path.
     * @param ctrl controller which should be added into path
     * @param icon icon of the root button
     */
    fun addItem(
        ctrl: PathController?,
        icon: Drawable
    ) {
        // clear path of views
        ViewUtils.resetContainer(container, false)

        // add back controller if set
        if (backController != null) {
            // The row is rebuilt in this order: back, arrow, root, arrow, then the path items.
            val btnItemBack = inflater.inflate(
                R.layout.styled_button2_icon,
                container, false
            ) as ImageButton
            btnItemBack.setImageResource(iconRes)
            // backController is read when the button is clicked, so a later setBackController
            // changes where an existing button navigates.
            btnItemBack.setOnClickListener { navigate(backController) }
            container.addView(btnItemBack)
            addArrow()
        }

        // add root button
        val btnItemRoot = inflater.inflate(
            R.layout.styled_button2_icon,
            container, false
        ) as ImageButton
        btnItemRoot.setImageDrawable(icon)
        // parentController is read at click time and may be null then.
        btnItemRoot.setOnClickListener { navigate(parentController) }
        container.addView(btnItemRoot)
        addArrow()

        // if controller is absent, we are at the end
        if (ctrl == null || !TextChecks.isNotEmpty(ctrl.getPath())) {
            return
        }

        // populate other items
        populate(ctrl)
    }

    /**
     * Method called when item from path is clicked.
     * @param ctrl object to control
     */
    abstract fun navigate(ctrl: PathController?)

    /**
     * Populate path for the given controller.
     * @param ctrl controller to be added
     */
    private fun populate(ctrl: PathController) {
        // fill whole path
        val specialAliases = ctrl.children().toMutableList()
        if (parentController != null) {
            // Drops every child up to and including the last one the parent matches, going from
            // the highest index down so lower indices stay valid. With children "a", "a/b",
            // "a/b/c" and parent path "a/b/x", index 1 is the last match, so only "a/b/c" is kept.
            // With no match the index is -1 and the loop does nothing.
            val maxParentIndex = specialAliases
                .indexOfLast { matchesParent(it) }
            for (i in maxParentIndex downTo 0) {
                specialAliases.removeAt(i)
            }
        }
        for (ctrlChildren in specialAliases) {
            // do not add archive folders
            if (ctrlChildren.isArchive()) {
                continue
            }

            // add button into main container
            addButton(ctrlChildren)

            // add arrow
            addArrow()
        }


        // add item by self
        if (!ctrl.isArchive() && !matchesParent(ctrl)) {
            addButton(ctrl)
        }


        // fix scrolling now
        UiUtils.post(100) { scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT) }
    }

    /**
     * Indicate, if tested controller is parent/sibling (true), or it is child (false)
     */
    private fun matchesParent(testedController: PathController): Boolean {
        // Without a parent nothing matches, so no children are dropped.
        val control = parentController ?: return false

        // get name of tested controller (last section)
        var testedName = testedController.getPath()
        // The trailing slash is cut so that "a/b/" is tested as the prefix "a/b".
        if (testedName.endsWith("/")) {
            testedName = testedName.substring(0, testedName.length - 1)
        }
        return control.getPath().startsWith(testedName)
    }

    /**
     * Method used for adding Button into scroll wrapper.
     * @param ctrl controller to be added
     */
    private fun addButton(ctrl: PathController) {
        // create and add button itself
        val button = inflater.inflate(
            R.layout.view_button_flat,
            container, false
        ) as Button
        button.minWidth = ScreenMetrics.dpToPx(48f).toInt()
        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        button.text = ctrl.getName().toString().uppercase(Locale.ROOT)
        button.setOnClickListener { navigate(ctrl) }
        button.typeface = Typeface.DEFAULT_BOLD
        button.textSize = 12f

        // add button into layout
        container.addView(button)
    }

    /**
     * Method used for adding simple arrow between two path elements.
     */
    private fun addArrow() {
        val iv = ImageView(container.context)
        iv.scaleType = ImageView.ScaleType.CENTER
        IconBuilder.create(
            R.drawable.ic_arrow_simple_right
        ).tint(ThemeColors.iconColor())
            .applyTo(iv)

        // get spacing
        val space = ScreenMetrics.dpToPx(20f).toInt()

        // add view into layout
        container.addView(iv, space, LinearLayout.LayoutParams.MATCH_PARENT)
    }
}
