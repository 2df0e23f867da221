/*
 * Shows the details of one local map, or a tappable list of maps, either embedded inline or inside
 * a custom dialog. onAttach turns the "path" or "paths" arguments into primaryItem and items.
 * createRootView then puts the first page into a DetailFlipper as child 0. Tapping a list entry
 * builds a detail page as child 1 and flips to it. Back flips to child 0 again. scrollRestored is
 * true while child 0 is showing and false after a drill-down, and DetailRows reads it to choose
 * its title.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import com.dradenia.locus.core.R
import app.Logger4

class MapDetailDialog : BaseDialogFragment() {

    /**
     * Set in onAttach from the attaching context, so that context must implement DetailHost or the
     * cast throws.
     */
    private lateinit var host: DetailHost
    /**
     * Assigned only in createRootView; addItemView, restoreScroll and onBackPressed must not run
     * before it.
     */
    private lateinit var flipper: DetailFlipper
    private var scrollRestored: Boolean = false
    private var primaryItem: MapItem? = null
    /**
     * Stays null when no "paths" argument is given, which createView treats differently from an
     * empty list.
     */
    private var items: List<MapItem>? = null
    /**
     * Used as the list panel's text and as the breadcrumb prefix on drilled-down detail pages.
     */
    private var title: CharSequence = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)

        host = context as DetailHost
        scrollRestored = true

        // A path that MapManager.findMap cannot resolve leaves primaryItem null and the title
        // empty.
        arguments?.getString("path")?.let { path ->
            val item = MapManager.findMap(path)
            primaryItem = item
            title = item?.name() ?: ""
        }

        arguments?.getStringArray("paths")?.let { paths ->
            val list = ArrayList<MapItem>()

            for (path in paths) {
                // Paths that do not resolve are dropped silently, so the list can be shorter than
                // the array, or empty.
                MapManager.findMap(path)?.let {
                    list.add(it)
                }
            }

            items = list
            // When both arguments are present and the list is non-empty, the first list item's
            // name replaces the title set from "path". An empty list keeps the earlier title.
            title = list.firstOrNull()?.name() ?: title
        }

        // Bad arguments are only logged; the fragment carries on, and createView falls back to the
        // empty view.
        if (primaryItem == null && items == null) {
            val error = Exception()
            val logger = LogCategory.default
            // Logs only when the default category accepts ERROR, meaning its minimum priority is
            // at or below ERROR's.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(error, LogFormatter.format(logger, null), "Invalid parameters")
            }
        }
    }

    private fun addItemView(item: MapItem?) {
        // Cleared before createView runs, so a DetailRows built for this item shows the "title >
        // name" breadcrumb.
        scrollRestored = false

        // The scroll offset of the first page is read before the old second page is removed, and
        // restoreScroll applies it to the new page.
        val savedScrollY = flipper.getChildAt(0).scrollY
        // Any earlier detail page is removed so the flipper never holds more than two children.
        if (flipper.childCount > 1) {
            flipper.removeViewAt(1)
        }

        val view = createView(item, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        flipper.addView(view, -1, -2)

        restoreScroll(1, savedScrollY)
    }

    /**
     * Scrolling waits for the next global layout because the child has no measured content to
     * scroll into until it is laid out. The listener removes itself so it runs only once. Changing
     * displayedChild afterwards triggers that layout.
     */
    private fun restoreScroll(position: Int, scrollY: Int) {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                flipper.getChildAt(position).viewTreeObserver.removeOnGlobalLayoutListener(this)
                flipper.getChildAt(position).scrollTo(0, scrollY)
            }
        }

        flipper.getChildAt(position).viewTreeObserver.addOnGlobalLayoutListener(listener)
        flipper.displayedChild = position
    }

    /**
     * Returning true consumes back while a detail page is showing: the list comes back, scrolled
     * to the detail page's offset. Returning false lets the caller close the dialog. Child 1 is
     * left in place; the next addItemView removes it.
     */
    override fun onBackPressed(): Boolean {
        if (!scrollRestored) {
            restoreScroll(0, flipper.getChildAt(1).scrollY)
            scrollRestored = true
            return true
        }

        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In INLINE style the content comes from onCreateView, so a plain Dialog is enough here.
        if (displayStyle == BaseDialogFragment.Style.INLINE) {
            return Dialog(requireContext())
        }

        val builder = CustomDialog.Builder(activity, true)
        builder.setTitle(ResourceUtils.get(R.string.personal_maps))
        builder.setView(createRootView())
        // Routes the dialog's back key through onBackPressed so back leaves a detail page before
        // closing the dialog.
        builder.setBackPressedListener(object : BackPressedListener {
            override fun onBackPressed(): Boolean = this@MapDetailDialog.onBackPressed()
        })

        return builder.create(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null outside INLINE style because the CustomDialog from onCreateDialog already
        // holds the content.
        if (displayStyle == BaseDialogFragment.Style.INLINE) {
            return createRootView()
        }

        return null
    }

    private fun createRootView(): View {
        flipper = DetailFlipper(requireActivity()).apply {
            FlipperUtils.reset(this)
        }

        flipper.addView(createView(primaryItem, items), -1, -2)

        return flipper
    }

    /**
     * False for a null item, a null file, or a file that no longer exists on disk.
     */
    private fun hasFile(item: MapItem?): Boolean {
        val file = item?.file
        return file != null && file.exists()
    }

    /**
     * Cases are tried in order: an item with an existing file, then a non-empty items list, then
     * the empty view. For example, a group with three children shows a list of those children,
     * while a group with one child opens that child directly. A missing primary file with two
     * paths shows the list of both.
     */
    private fun createView(item: MapItem?, items: List<MapItem>?): View {
        val showItem = hasFile(item)
        val showItems = items != null && items.isNotEmpty()

        if (showItem) {
            if (item is MapSourceGroup) {
                if (item.children.size > 1) {
                    return createListView(item.children)
                } else {
                    return createItemView(item.children[0])
                }
            } else {
                return createItemView(item!!)
            }
        } else if (showItems) {
            return createListView(items!!)
        }

        return DetailSection.emptyView(host)
    }

    private fun createItemView(item: MapItem): View {
        // The file info is taken by concrete type; items of neither type pass two nulls, and
        // fillSection then shows only size rows.
        val info3 = if (item is MapFileV3) item.fileInfo else null
        val info4 = if (item is MapFileV4) item.fileInfo else null

        return DetailRows(item, info3, info4).build(host)
    }

    private fun createListView(items: List<MapItem>): View {
        val section = object : DetailSection() {

            override fun bindPanel(header: SectionHeader, panel: BigImagePanel) {
                // The list page hides the panel header and shows only the icon and the title.
                header.visibility = View.GONE
                panel.setIcon(ItemBinder.bind(1))
                panel.setText(title)
            }

            // The second section is hidden entirely, since the list needs no language or extra
            // block.
            override fun hideSection(header: SectionHeader, layout: TableLayout) {
                header.visibility = View.GONE
                layout.visibility = View.GONE
            }

            override fun fillSection(header: SectionHeader, layout: TableLayout) {
                header.setText(ResourceUtils.get(R.string.basic_info))
                header.setDrawLine(true)

                val container = LinearLayout(requireActivity()).apply {
                    orientation = LinearLayout.VERTICAL
                }

                // Each row captures its own item, so a tap opens that item's page as child 1
                // through addItemView.
                for (item in items) {
                    val holder = ItemHolder(0L)
                    holder.setText(item.name())

                    // An icon found by the item's name takes precedence; otherwise the item's own
                    // icon resource is used.
                    IconLoader.load(item.name())?.let {
                        holder.setIcon(it)
                    } ?: holder.setIcon(item.iconRes)

                    val listener = View.OnClickListener {
                        addItemView(item)
                    }

                    container.addView(ItemView(host).apply {
                        setupFromItem(holder)
                        setOnClickListener(listener)
                    })
                }

                DetailSection.addRow(host, layout, ResourceUtils.get(R.string.maps), container)
            }
        }

        return section.build(host)
    }

    private inner class DetailRows(
        private val item: MapItem,
        private val info3: FileInfo?,
        private val info4: FileInfoV4?,
    ) : DetailSection() {

        override fun bindPanel(header: SectionHeader, panel: BigImagePanel) {
            FabHelper.hide(header)

            val creator = item.mapCreator()
            // The creator is shown as the panel icon only when its count exceeds 10; otherwise no
            // icon is set.
            panel.setIcon(if (creator.count > 10) creator else null)

            // False here means the page was opened from a list, so the panel shows the list title
            // as a prefix.
            if (!scrollRestored) {
                panel.setText(title.toString() + " > " + item.name())
            } else {
                panel.setText(item.name())
            }
        }

        override fun hideSection(header: SectionHeader, layout: TableLayout) {
            // info3 takes precedence; the language comes from info4 only when info3 is null.
            val language = if (info3 != null) info3.language else info4?.language

            // A non-blank language fills this section with a language picker; otherwise the header
            // and table are hidden.
            if (StringUtils.isNotBlank(language)) {
                header.setText(ResourceUtils.get(R.string.pref_map_vector_language))
                header.setDrawLine(false)

                addLanguageRow(layout, language!!)
            } else {
                FabHelper.hide(header)
                FabHelper.hide(layout)
            }
        }

        override fun fillSection(header: SectionHeader, layout: TableLayout) {
            header.setText(R.string.info)
            header.setDrawLine(false)

            // Items without any file info get only zoom, size and metadata rows.
            if (info3 == null && info4 == null) {
                addSizeRows(layout)
                return
            }

            addDetailRows(layout)
        }

        private fun addSizeRows(layout: TableLayout) {
            var zooms = ""
            // Labels are joined with commas; zoom levels labelled "10" and "12" give "10, 12".
            for (zoom in item.zoomLevels()) {
                if (zooms.isNotBlank()) {
                    zooms += ", "
                }
                zooms += zoom.label()
            }
            addRow(host, layout, ResourceUtils.get(R.string.zooms), zooms)

            val size = item.fileSize()
            // A size of -1 is treated as unknown, and its row is skipped.
            if (size != -1L) {
                addRow(host, layout, ResourceUtils.get(R.string.size), DisplayFormatter.formatSize(size, 0))
            }

            (item as? MetadataMapItem)?.let {
                addRow(host, layout, ResourceUtils.get(R.string.version), it.metadata["version"])
                addRow(host, layout, ResourceUtils.get(R.string.images), it.metadata["format"])
            }
        }

        private fun addDetailRows(layout: TableLayout) {
            // info3 is checked first, so it wins if both infos are present.
            when {
                info3 != null -> {
                    val date = DisplayFormatter.formatDate(info3.date)
                    addRow(host, layout, ResourceUtils.get(R.string.date), date)

                    // the extra rows depend on a flag that is resolved through reflection
                    val flagHolder = (ClassResolver.resolve(
                        14 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        35 - View.resolveSize(0, 0),
                    ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    val flagSource = try {
                        val index = TextUtils.indexOf("", '0', 0, 0) + 15
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        (ClassResolver.resolve(
                            index,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            35 - (Process.myPid() shr 22),
                        ) as Class<*>).getMethod("IconCompatParcelizer").invoke(flagHolder)
                    } catch (e: Throwable) {
                        // Reflective invoke wraps thrown exceptions; rethrowing the cause surfaces
                        // the original exception rather than the wrapper.
                        throw e.cause ?: e
                    }
                    val enabled = try {
                        val index = AndroidCharacter.getMirror('0').code - 36
                        val key = (ExpandableListView.getPackedPositionChild(0L) + 53182).toChar()
                        val friction = ViewConfiguration.getScrollFriction()
                        (ClassResolver.resolve(
                            index,
                            key,
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 8,
                        ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                            .invoke(flagSource) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // The projection and creator rows appear only when the reflectively read flag
                    // is true; the date row is always added.
                    if (enabled) {
                        addRow(host, layout, ResourceUtils.get(R.string.map_projection), info3.projection)
                        addRow(host, layout, ResourceUtils.get(R.string.created_by), info3.createdBy)
                    }
                }
                info4 != null -> {
                    val date = DisplayFormatter.formatDate(info4.date)
                    addRow(host, layout, ResourceUtils.get(R.string.date), date)

                    // the extra rows depend on a flag that is resolved through reflection
                    val flagHolder = (ClassResolver.resolve(
                        -16777202 - Color.rgb(0, 0, 0),
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 35,
                    ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    // Same lookup as the info3 branch, for info4.
                    val flagSource = try {
                        (ClassResolver.resolve(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 14,
                            View.MeasureSpec.getMode(0).toChar(),
                            34 - MotionEvent.axisFromString(""),
                        ) as Class<*>).getMethod("IconCompatParcelizer").invoke(flagHolder)
                    } catch (e: Throwable) {
                        // Unwraps the invocation wrapper so the original exception propagates.
                        throw e.cause ?: e
                    }
                    val enabled = try {
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        (ClassResolver.resolve(
                            childPosition.compareTo(0L) + 13,
                            (groupPosition.compareTo(0L) + 53181).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 9,
                        ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                            .invoke(flagSource) as Boolean
                    } catch (e: Throwable) {
                        // Unwraps the invocation wrapper so the original exception propagates.
                        throw e.cause ?: e
                    }

                    // Projection and creator rows depend on the same kind of flag as in the info3
                    // branch.
                    if (enabled) {
                        addRow(host, layout, ResourceUtils.get(R.string.map_projection), info4.projection)
                        addRow(host, layout, ResourceUtils.get(R.string.created_by), info4.createdBy)
                    }
                }
                else -> {
                    // Falls back to the file's last-modified time as the date.
                    val date = DisplayFormatter.formatDate(item.file!!.lastModified())
                    addRow(host, layout, ResourceUtils.get(R.string.date), date)
                }
            }

            // Only vector maps of this kind get a legend button, which opens the current theme
            // through LocalThemeManager.
            if (item is VectorMapFile && item.kind == VectorMapFile.Kind.DRADENIA) {
                val button = View.inflate(host as Context, R.layout.view_button_outlined, null) as Button
                button.setText(ResourceUtils.get(R.string.web_page))
                button.setOnClickListener {
                    LocalThemeManager.openTheme(host, LocalThemeManager.currentTheme())
                }

                addRow(host, layout, ResourceUtils.get(R.string.legend), button, -2)
            }

            val info = item as? VectorMapFile
            var size = item.file!!.length()

            // The reported size includes the sidecar file when one exists; a 40 MB map with a 2 MB
            // sidecar shows as 42 MB.
            if (info != null && info.hasSidecar) {
                val sidecar = info.getSidecarFile()!!
                size += sidecar.length()
            }

            addRow(host, layout, ResourceUtils.get(R.string.size), DisplayFormatter.formatSize(size, 0))

            // Address and point counts are shown only for vector maps.
            if (info != null) {
                addRow(host, layout, ResourceUtils.get(R.string.addresses), VersionFormatter.format(info.addressCount()))
                addRow(host, layout, ResourceUtils.get(R.string.lopoints), VersionFormatter.format(info.pointCount()))
            }
        }

        override fun createDescription(header: SectionHeader): View? {
            // Parts are added in this order: metadata description and legend (joined with no
            // separator), then the item's description, then its info text. Each later part is
            // preceded by a blank line if text already exists.
            val builder = StringBuilder()
            val metadataItem = item as? MetadataMapItem

            if (metadataItem != null) {
                val description = metadataItem.metadata["description"] as String?
                if (description != null && description.isNotEmpty()) {
                    builder.append(description)
                }
                val legend = metadataItem.metadata["legend"] as String?
                if (legend != null && legend.isNotEmpty()) {
                    builder.append(legend)
                }
            }

            if (StringUtils.isNotBlank(item.description())) {
                if (builder.isNotEmpty()) {
                    builder.append("\n\n")
                }
                builder.append(item.description())
            }

            val infoText = item.infoText()
            if (StringUtils.isNotBlank(infoText)) {
                if (builder.isNotEmpty()) {
                    builder.append("\n\n")
                }
                builder.append(infoText.toString())
            }

            val text = builder.toString()
            // Returning null leaves the section without a description view.
            if (text.isEmpty()) {
                return null
            }

            header.setDrawLine(true)
            val context = host as Context
            // The combined text is rendered as selectable HTML.
            return HtmlTextViews.create(context, builder.toString(), selectable = true)
        }

        private fun addLanguageRow(layout: TableLayout, languagesCsv: String) {
            // Splits on commas and drops trailing empty entries; "en,de," gives ["en", "de"].
            val languages = Regex(",").split(languagesCsv, 0).dropLastWhile { it.isEmpty() }.toTypedArray<String>()
            val mapKey = MapKeys.keyFor(item)

            val holders = ArrayList<ItemHolder>()
            // The first entry stands for the local language, stored under an empty tag. It is the
            // default selection when no listed language matches the saved key.
            addLanguageItem(holders, "", mapKey)

            var keyPosition = 0
            // The last listed language equal to the saved key, ignoring case, becomes the
            // selection. With "en,de,zxx" and key "de", the holders are [local, en, de] and the
            // selection is position 2.
            for (language in languages) {
                if (addLanguageItem(holders, language, mapKey)) {
                    keyPosition = holders.size - 1
                }
            }

            val spinner = View.inflate(host as Context, R.layout.view_simple_spinner, null) as Spinner
            spinner.adapter = LanguageAdapter(host as Context, holders)
            spinner.setSelection(keyPosition)

            val listener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The tag holds the raw language code, so choosing the local entry stores an
                    // empty key.
                    val selectedLanguage = holders[position].tag.toString()
                    MapKeys.setKey(item, selectedLanguage)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            spinner.onItemSelectedListener = listener

            DetailSection.addView(host as Context, layout, spinner)
        }

        private fun addLanguageItem(
            holders: MutableList<ItemHolder>,
            language: String,
            mapKey: String,
        ): Boolean {
            val holder = ItemHolder(0L)

            // "zxx" is never added to the list and never counts as a match.
            if (language.equals("zxx", ignoreCase = true)) {
                return false
            }

            if (StringUtils.isNotBlank(language)) {
                // A resolved language supplies its title and icon. An unknown code shows the raw
                // code with the empty icon.
                LocalIconResolver.resolve(language)?.let {
                    holder.setText(it.title())
                    holder.setIcon(BitmapIcons.wrap(IconLoader.load(it.iconPath())))
                } ?: run {
                    holder.setText(language)
                    holder.setIcon(R.drawable.var_empty_48)
                }
            } else {
                val title = ResourceUtils.get(R.string.local_language)
                holder.setText(title)
                holder.setIcon(R.drawable.var_empty_48)
            }

            holder.setTag(language)
            holders.add(holder)

            // The caller uses this to track the selected position; the comparison ignores case.
            return language.equals(mapKey, ignoreCase = true)
        }
    }

    companion object {

        const val MAX_ITEMS: Int = 8

        /**
         * Single-map instance for inline embedding; the display style is fixed to INLINE through
         * "KEY_DISPLAY_STYLE".
         */
        fun newInstance(path: String): MapDetailDialog {
            return MapDetailDialog().apply {
                val args = Bundle().apply {
                    putString("KEY_DISPLAY_STYLE", BaseDialogFragment.Style.INLINE.name)
                    putString("path", path)
                }
                arguments = args
            }
        }

        /**
         * Multi-map instance for inline embedding; it opens on the list of resolved paths.
         */
        fun newInstance(paths: Array<String>): MapDetailDialog {
            return MapDetailDialog().apply {
                val args = Bundle().apply {
                    putString("KEY_DISPLAY_STYLE", BaseDialogFragment.Style.INLINE.name)
                    putStringArray("paths", paths)
                }
                arguments = args
            }
        }

        /**
         * Omits "KEY_DISPLAY_STYLE", so the fragment is not set to INLINE here. It is shown
         * through DialogHelper under a fixed tag.
         */
        fun showDetail(host: DetailHost, path: String) {
            val dialog = MapDetailDialog().apply {
                val args = Bundle().apply {
                    putString("path", path)
                }
                arguments = args
            }

            DialogHelper.show(dialog, host, "DIALOG_TAG_LOCAL_MAP_DETAIL")
        }
    }
}
