/*
 * Drives an action button: a click passes the stored action type to the host, and if the host
 * returns false it opens a popup of the host's actions, while a long click opens a list dialog
 * that saves the default type. The saved type lives in AppSettings under host.title, with 0
 * meaning none, and every path reads it through currentIndex. After each change refresh asks the
 * host for a Selection and draws the matching ActionItem icon, tint and checked state, falling
 * back to the host's default drawable.
 */
package o

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ToggleButton
import com.dradenia.locus.core.R

class ActionButtonController(
    private val context: BaseActivity,
    private val view: View,
    private val host: ButtonHost
) : View.OnClickListener, View.OnLongClickListener {

    /**
     * The controller reads items, defaultDrawable and title from the host on every call, so
     * changes in the host show up on the next refresh.
     */
    interface ButtonHost {
        fun getSelection(view: View, defaultType: Int): Selection?
        fun select(view: View, type: Int): Boolean
        val defaultDrawable: Drawable?
        val title: String
        val items: List<ActionItem>
    }

    class Selection {
        var type: Int = 0
            private set
        var tint: Int = 0
            private set
        var checked: Boolean = false
            private set
    }

    /**
     * Builds two drawables from one resource: icon gets the accent color and is shown on the
     * button, while checkedIcon stays untinted and is used in the popup and the dialog rows.
     */
    class ActionItem(type: Int, text: Int, icon: Int) {
        val type: Int = type
        val text: Int = text
        val icon: Drawable
        val checkedIcon: Drawable

        init {
            this.icon = IconFactory.create(icon)
                .withColor(ThemeColors.accent()).build()
            this.checkedIcon = IconFactory.create(icon).build()
        }
    }

    /**
     * Listeners are set before refresh, so the view shows the stored action's icon as soon as the
     * controller exists.
     */
    init {
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
        refresh()
    }

    // action type stored under the host's key, 0 when none is set
    private fun currentIndex(): Int =
        (AppSettings.store().getValue(host.title, 0) as Number).toInt()

    override fun onClick(v: View) {
        if (!host.select(v, currentIndex())) {
            val menu = ActionPopup(context, v)
            for (action in host.items) {
                menu.addItem(
                    action.type.toLong(),
                    ResourceUtils.getString(action.text),
                    action.checkedIcon
                )
            }

            // A popup choice only goes to host.select and is not saved; only the long-click dialog
            // changes the stored type.
            menu.setCallback { item ->
                host.select(v, item.id.toInt())
                refresh()
                true
            }
            menu.show()
        }

        // This runs right after menu.show(), before any choice is made; the popup callback calls
        // refresh again once the user picks.
        refresh()
    }

    override fun onLongClick(v: View): Boolean {
        val current = currentIndex()
        val options = host.items.mapTo(ArrayList<ListEntry>()) { item ->
            createEntry(item.type, item.text, item.checkedIcon, current)
        }
        // With no host items there is nothing to choose, but the long press is still reported as
        // handled.
        if (options.size == 0) {
            return true
        }

        // The extra entry uses type 0, the same value currentIndex returns when nothing is stored,
        // so it is highlighted by default.
        options.add(
            createEntry(
                0,
                R.string.pref_map_rotate_button_type_choose_dialog,
                R.drawable.ic_list,
                current
            )
        )

        val builder = ListDialog.Builder(context, true)
        builder.setTitleAndIcon(R.string.set_default_action, R.drawable.ic_list)
        ListDialog.show(builder, options) { entry ->
            AppSettings.store().setValue(host.title, entry.id.toInt())
            refresh()
            true
        }

        // Returning true marks the long press as handled.
        return true
    }

    fun refresh() {
        val selection = host.getSelection(view, currentIndex())
        if (selection == null) {
            setDrawable(resolveDrawable(currentIndex(), 0))
            applyChecked(false)
            return
        }

        setDrawable(resolveDrawable(selection.type, selection.tint))
        applyChecked(selection.checked)
    }

    /**
     * Type 0 or a type matching no item keeps the default drawable. For example, with items of
     * types 3 and 5, type 5 with tint 0 returns item 5's icon unchanged, while type 7 returns
     * defaultDrawable.
     */
    private fun resolveDrawable(type: Int, tint: Int): Drawable? {
        var icon: Drawable? = host.defaultDrawable
        if (type != 0) {
            for (action in host.items) {
                if (action.type == type) {
                    icon = action.icon
                    break
                }
            }
        }

        if (icon != null && tint != 0) {
            icon = DrawableTint.tint(icon, tint)
        }

        return icon
    }

    /**
     * Views that are neither a ToggleButton nor an ImageButton keep their current image.
     */
    fun setDrawable(drawable: Drawable?) {
        when (view) {
            is ToggleButton -> view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            is ImageButton -> view.setImageDrawable(drawable)
        }
    }

    private fun applyChecked(checked: Boolean) {
        when (view) {
            is ToggleButton -> view.isChecked = checked
            is CheckableIconButton -> view.setChecked(checked)
        }
    }

    // the currently stored action gets a highlighted label
    private fun createEntry(type: Int, text: Int, icon: Drawable?, current: Int): ListEntry {
        val entry = ListEntry(type)
        val label = if (type == current) {
            TextStyler.highlight(ResourceUtils.getString(text))
        } else {
            ResourceUtils.getString(text)
        }

        entry.setTitle(label)
        entry.setIcon(icon)
        return entry
    }

    /**
     * Same as the Drawable overload but takes a drawable resource id, as used for the type 0
     * "choose" entry.
     */
    private fun createEntry(type: Int, text: Int, iconRes: Int, current: Int): ListEntry {
        val entry = ListEntry(type)
        val label = if (type == current) {
            TextStyler.highlight(ResourceUtils.getString(text))
        } else {
            ResourceUtils.getString(text)
        }

        entry.setTitle(label)
        entry.setIcon(iconRes)
        return entry
    }

    companion object
}
