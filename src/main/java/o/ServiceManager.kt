package o

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.locus.core.R
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import app.BitmapLoader

/**
 * Manager responsible for managing services and common functionality
 * around this area.
 */
object ServiceManager {

    /**
     * General functionality
     * *****************/

    /**
     * Check if given service is enabled.
     */
    val ServiceRef.isServiceEnabled: Boolean
        get() = ServicePresenter.find(serviceId)
                .isEnabled(key)

    /**
     * Get array of currently supported input types.
     */
    val supportedInputs: Array<InputAttribute>
        get() {
            val l = ArrayList<InputAttribute>()
            // An input is listed only when both its map flag and its wsl flag are true. The order
            // is WMS, WMTS, WFS, and the array is empty if none qualify.
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wms)) {
                if (ResourceHelper.getBool(R.bool.wsl_support_wms)) {
                    l.add(InputAttribute.WMS)
                }
            }
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wmts)) {
                if (ResourceHelper.getBool(R.bool.wsl_support_wmts)) {
                    l.add(InputAttribute.WMTS)
                }
            }
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wfs)) {
                if (ResourceHelper.getBool(R.bool.wsl_support_wfs)) {
                    l.add(InputAttribute.WFS)
                }
            }

            return l.toTypedArray()
        }

/**
     * Tag handling
     * *****************/

    /**
     * Handle clicking on icons, display a simple dialog with the tags.
     */
    private fun onIconsClicked(siv: TextView, pros: Array<TagItem>, v: View) {
        siv.context.showTagsIn(pros)
    }

    fun TextView.bindIcons(sp: TagIconGroup, pros: Array<TagItem>) {
        // do we have items?
        if (pros.isEmpty()) {
            // With no tags, both views are hidden before any styling or click listener is set.
            ViewHelper.hide(this)
            ViewHelper.hide(sp)
            return
        }

        ViewStyle.STYLE_3.decorate(sp, false)

        // a reused row still holds the icons of its last bind
        sp.removeAllViews()

        // go through assets and display icons
        pros.forEach {

            // Tags whose icon fails to load are skipped, so sp may hold fewer icons than pros.
            val drawable = this@ServiceManager.loadIcon(it)
            if (drawable != null) {
                val iv = ImageView(sp.context)
                iv.layoutParams = AbsListView.LayoutParams(TagIconGroup.ICON_SIZE, TagIconGroup.ICON_SIZE)
                iv.setPadding(1, 1, 1, 1)
                iv.setImageDrawable(drawable)
                sp.addView(iv)
            }
        }
        // The click dialog gets the full pros array, including tags that showed no icon.
        sp.setOnClickListener { v -> onIconsClicked(this, pros, v) }
        ViewHelper.show(this)
        ViewHelper.show(sp)
    }

    /**
     * Show dialog with list of all available tags, method will post either [OnTagSelected]
     * event with selected item or nothing if no tag was selected.
     * @param ctx current context
     * *
     * @param sp list of available tags
     * *
     * @param pros tags that are already assigned, shown as selected
     */
    fun showTagDialog(ctx: Context, sp: Array<TagItem>, pros: Array<TagItem>?) {

        // prepare all entries
        var lastCat = ""
        val entries = ArrayList<TagEntry>()
        // A header is added each time the category changes from the previous tag, so tags must
        // arrive grouped by category; categories A, A, B, A give three headers.
        sp.forEach {
            // create category if needed
            if (it.category != lastCat) {
                entries.add(TagEntry.header(this@ServiceManager.categoryLabel(it)))
                lastCat = it.category
            }

            // check if this tag is set as already assigned
            val queue = this@ServiceManager.createEntry(it)
            // Membership uses equals on TagItem. Assigned tags start selected and are made
            // non-closeable, so the dialog cannot deselect them.
            var assigned = pros != null && pros.contains(it)
            if (assigned) {
                queue.select()
                queue.closeable = false
            }
            entries.add(queue)
        }

        // create dialog builder and show it with created entries
        with(ChipDialog.Builder(ctx, true)) {
            setTitle(R.string.tags)
            // postSelected always returns true, so every chosen entry gets true back after its
            // event is posted.
            ChipDialog.setItems(this, entries) { ServiceManager.postSelected(it) == true }
        }
    }

    /**
     * Method for posting selected tag event.
     * @param entry selected entry
     */
    private fun postSelected(entry: TagEntry): Boolean {
        // The cast holds for entries built by createEntry, which always sets tag to the TagItem.
        EventBus.getDefault().post(OnTagSelected(entry.tag!! as TagItem))
        return true
    }

    /**
     * Create [TagEntry] from [TagItem] item.
     */
    private fun createEntry(item: TagItem): TagEntry {
        // The entry id is the item's hashCode, so equal items share an id.
        return TagEntry(item.hashCode()) {
            title = this@ServiceManager.tagLabel(item)
            icon = this@ServiceManager.loadIcon(item)
            tag = item
        }
    }

    private fun categoryLabel(item: TagItem): CharSequence {
        // The category builds the resource key, e.g. "roads" looks up "wsl_tag_cat_roads", and the
        // category itself is passed along with it.
        return ResourceHelper.getString(
                "wsl_tag_cat_${item.category}",
                item.category)
    }

    private fun tagLabel(item: TagItem): CharSequence {
        return ResourceHelper.getString(
                "wsl_tag_${item.name}",
                item.name)
    }

    /**
     * Get drawable for given tag item.
     */
    private fun loadIcon(tag: TagItem): Drawable? {

        // prepare dispatcher
        val dispatcher = DispatcherHolder.get()

        // load content in independent coroutine
        return runBlocking(dispatcher) {

            // load source bitmap
            val bitmap = BitmapLoader.load(tag.iconPath) ?: return@runBlocking null

            // tint bitmap
            val tinted = BitmapTinter.tint(bitmap, Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN)
                    ?: return@runBlocking null

            // prepare drawable
            return@runBlocking DrawableFactory.create(tinted)
        }
    }

    /**
     * Tag handling - dialog
     * *****************/

    /**
     * Display provided array of tags in dialog.
     */
    private fun Context.showTagsIn(sp: Array<TagItem>): Unit {

        // prepare entries of tags
        val pros = ArrayList<TagEntry>(sp.size)
        sp.forEach {
            pros.add(this@ServiceManager.createEntry(it))
        }

        // prepare items for chip container
        val items = pros.toMutableList()

        // prepare chip container and populate it
        val siv = TagChipContainer(this)
        siv.setTags(items, 1)
        siv.refresh()

        // finally simply open the dialog
        with(ChipDialog.Builder(this, true)) {
            setTitle(R.string.tags)
            addContent(siv.view, true)
            setPosition(ChipDialog.Position.MIDDLE)
        }
    }

    /**
     * Receive information that tag was selected to be added.
     */
    data class OnTagSelected(val tag: TagItem)

    /**
     * Fill provided [TagChipGroup] with given list of tags.
     * The receiver is the [TagChipGroup] in which chips should be added.
     * @param tags the tags that should be added
     * *
     * @param forceHide force hide the [TagChipGroup] if there is no tags inside
     */
    fun TagChipGroup.fillChips(tags: Array<TagItem>, forceHide: Boolean = false): Unit {

        // decorate parent container
        ViewStyle.STYLE_3.decorate(this, false)

        // check if there are no tags and simply return
        if (tags.isEmpty()) {
            // Here the container is already decorated. forceHide hides it; otherwise a padded
            // placeholder is added and the container stays shown.
            if (forceHide) {
                ViewHelper.hide(this)
            } else {
                val ev = ViewStyle.STYLE_3.createEmptyView(context,
                        ResourceHelper.getString(R.string.nothing_here_yet))
                ViewHelper.setPadding(ev, ResourceHelper.getDimen(R.dimen.component_padding))
                addView(ev)
                ViewHelper.show(this)
            }
            return
        }

        // add each tag as one chip
        tags.forEach {
            // Inflated with attachToRoot false and added below, so the layout root must be a
            // TagChipView for the cast.
            val siv = LayoutInflater.from(this.context)
                    .inflate(R.layout.view_chip_entry, this, false)!!

            val chip = siv as TagChipView
            // Chips show the raw name, while dialog entries use tagLabel.
            chip.setText(it.name)
            // Only an OnTagRemoved event is posted; the chip stays until the group is rebuilt.
            chip.setOnCloseIconClickListener { t -> ServiceManager.onTagRemoved(it, t) }
            chip.setChipIcon(this@ServiceManager.loadIcon(it))

            addView(chip)
        }

        // show container
        ViewHelper.show(this)
    }

    /** Shows the tags of a service: their icons in [group], see [bindIcons]. */
    fun bindTags(tv: TextView, group: TagIconGroup, tags: Array<TagItem>) = tv.bindIcons(group, tags)

    /** Lets the user choose a tag of [all] to narrow the search, see [showTagDialog]. */
    fun showFilterDialog(ctx: Context, all: Array<TagItem>, selected: Array<TagItem>?) = showTagDialog(ctx, all, selected)

    /** Shows the chosen [tags] as chips in [group], see [fillChips]. */
    fun showSelectedTags(group: TagChipGroup, tags: Array<TagItem>, forceHide: Boolean) = group.fillChips(tags, forceHide)

    /** The catalogue's service [item] is added already. */
    fun isItemAdded(item: ServiceItem): Boolean = WsServiceManager.isAdded(item.url)

    /**
     * Event of removed tag.
     */
    data class OnTagRemoved(val tag: TagItem)

    private fun onTagRemoved(tag: TagItem, v: View): Unit {
        EventBus.getDefault().post(OnTagRemoved(tag))
    }
}
