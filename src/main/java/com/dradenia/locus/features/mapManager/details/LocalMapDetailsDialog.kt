/*
 * Shows details for one local map file or for a group or list of them, either inline or inside a
 * dialog built by the core dialog builder. onAttach loads the maps from the "path" or "paths"
 * arguments before any view is built. createInlineView puts a root page into a two-level page
 * animator. Picking a map in a list view calls showMap, which adds a detail page at index 1.
 * onBackPressed returns to page 0. isAtRoot records which page is visible, and each move carries
 * the vertical scroll offset over to the target page.
 */
package com.dradenia.locus.features.mapManager.details

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import android.text.format.Formatter
import android.widget.TextView
import androidx.core.text.HtmlCompat
import common.CustomDialog as CoreDialog
import java.util.Locale
import o.ActivityBase
import o.AnimationUtils
import o.ClassLookup
import o.DetailScreen
import o.FabHelper
import o.FeatureState
import o.FragmentUtils
import o.ListSpinnerAdapter
import o.MapManager
import o.LocalThemeManager
import o.SpinnerItem
import o.StringUtils
import o.ResourceUtils
import o.preferredLanguage
import o.setPreferredLanguage
import app.Logger4
import android.widget.ViewAnimator as PageAnimator
import o.BigImagePanel as OverviewPanel
import o.MapFileBase as LayerSource
import o.MapFileBase as MapMetaSource
import o.VectorMapFile as MapDbFile
import o.MapFileV3 as MetaSourceLayer
import o.MapFileV4 as RmapLayer
import o.MapSourceGroup as MapGroup
import o.OnBackListener as BackPressHandler
import o.SubheaderView as InfoTextView
import o.TextFormatter2 as TextFormatter

/**
 * Dialog that display details about single vector map. It can work for both cases - single vector map
 * and vector map group.
 *
 * @constructor base constructor
 */
class LocalMapDetailsDialog: DialogFragmentEx() {

    companion object {

        /**
         * Show dialog with details for specific map.
         * @param act current activity
         * @param filepath path to map for which we want details
         */
        fun showDialog(act: ActivityBase, filepath: String) {
            // Only the single "path" argument is set, so the display style is left to the dialog
            // base class's own default.
            val df = LocalMapDetailsDialog()
            df.arguments = Bundle().apply {
                putString("path", filepath)
            }
            FragmentUtils.show(df, act, "DIALOG_TAG_LOCAL_MAP_DETAIL")
        }

        /**
         * Create instance of dialog for defined path
         * @param path path to vector map file
         * return instance of dialog
         */
        fun newInstanceForPath(path: String): LocalMapDetailsDialog {
            return LocalMapDetailsDialog().apply {
                arguments = Bundle().apply {
                    // INLINE makes onCreateView return the content view directly, and
                    // createDialog2 returns only an empty placeholder Dialog.
                    putString("KEY_DISPLAY_STYLE", DialogFragmentEx.DisplayStyle.INLINE.name)
                    putString("path", path)
                }
            }
        }

        /**
         * Create instance of dialog for defined paths
         * @param paths paths to vector map file
         * return instance of dialog
         */
        fun newInstanceForPaths(paths: Array<String>): LocalMapDetailsDialog {
            return LocalMapDetailsDialog().apply {
                arguments = Bundle().apply {
                    putString("KEY_DISPLAY_STYLE", DialogFragmentEx.DisplayStyle.INLINE.name)
                    // Paths that MapManager cannot load are dropped later in onAttach, so the list
                    // shown may be shorter than this array.
                    putStringArray("paths", paths)
                }
            }
        }
    }

    // current displayed map with data
    private var currentMap: LayerSource? = null

    // used instead of currentMap in case of maps group
    private var mapList: List<LayerSource>? = null

    /**
     * Set in onAttach by casting the context, so the dialog may only be attached to an
     * ActivityBase.
     */
    private lateinit var act: ActivityBase

    // name of current map to display
    private var titleText: CharSequence = ""

    /**
     * True while page 0 of the animator is visible. It decides whether back is consumed and
     * whether a single-map title is prefixed with the group title.
     */
    private var isAtRoot = false

    /**
     * Both arguments are read. If both are present, the title taken from the first map in "paths"
     * replaces the one taken from "path".
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        act = ctx as ActivityBase
        isAtRoot = true

        // get map from parameter
        arguments?.getString("path")?.let {
            currentMap = MapManager.load(it)
            titleText = currentMap?.name ?: ""
        }
        arguments?.getStringArray("paths")?.map {
            // A load that returns null is filtered out. For example, three paths where one fails
            // give a two-item mapList whose first entry supplies titleText.
            MapManager.load(it)
        }?.filterNotNull()?.let {
            mapList = it
            titleText = mapList!!.firstOrNull()?.name ?: ""
        }

        // Neither argument produced data. Only an error is logged, and createDetailView later
        // falls back to an empty detail screen.
        if (currentMap == null && mapList == null) Logger4.e(Exception(), "Invalid parameters")
    }

    /**
     * Assigned only in createInlineView, so showMap, scrollToPage and onBackPressed must not run
     * before the content view has been created.
     */
    private lateinit var container: PageAnimator

    /**
     * Show map detail for page.
     * @param map map for detail
     */
    private fun showMap(map: LayerSource) {
        // Cleared before the detail view is built, so its overview title becomes "group title >
        // map name" instead of the bare map name.
        isAtRoot = false
        val firstChild = container.getChildAt(0)
        val scrollY = firstChild.scrollY
        // Removes an earlier detail page, so the animator never holds more than the root page plus
        // one detail page.
        if (container.childCount > 1) {
            container.removeViewAt(1)
        }
        container.addView(createDetailView(map, null), -1, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The root page's scroll offset is copied to the new page, so the detail opens at the same
        // vertical position.
        scrollToPage(1, scrollY)
    }

    private fun scrollToPage(pageIndex: Int, scrollY: Int) {
        // A local extension on the child index. It registers a one-shot global layout listener on
        // that child, then runs the action after the child's next layout pass.
        fun Int.doAtNextLayout(action: () -> Unit) {
            val corner = container.getChildAt(this)
            corner.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removes the listener from the same child it was added to, so the scroll is
                    // applied only once per page switch.
                    container.getChildAt(pageIndex).viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                    action()
                }
            })
        }
        pageIndex.doAtNextLayout {
            // Scrolling is deferred until layout, so the scroll applies to the page's laid-out
            // content rather than to a page not yet measured.
            container.getChildAt(pageIndex).scrollTo(0, scrollY)
        }
        container.displayedChild = pageIndex
    }

    /**
     * Consumes back only while the detail page is shown: it switches back to page 0 using the
     * detail page's scroll offset and returns true. At the root it returns false so the caller
     * handles back normally.
     */
    fun onBackPressed(): Boolean {
        if (!isAtRoot) {
            val scrollY = container.getChildAt(1).scrollY

            scrollToPage(0, scrollY)
            isAtRoot = true
            return true
        }
        return false
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // In inline mode the content comes from onCreateView, so this placeholder dialog carries
        // no view.
        if (displayStyle == DialogFragmentEx.DisplayStyle.INLINE) {
            return Dialog(requireContext())
        }

        // prepare builder
        val builder = CoreDialog.Builder(requireContext(), true).apply {
            setTitle(ResourceUtils.getS(R.string.personal_maps))
            // Builds the content here because onCreateView returns null outside inline mode.
            setView(createInlineView())
            setBackListener(object : BackPressHandler {
                override fun onBack(): Boolean {
                    // Routes the dialog's back handling to the page logic, so back first leaves a
                    // detail page before closing the dialog.
                    return this@LocalMapDetailsDialog.onBackPressed()
                }
            })
        }.create(true)

        return builder
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (displayStyle == DialogFragmentEx.DisplayStyle.INLINE) {
            return createInlineView()
        }
        return null
    }

    /**
     * Creates the page animator with the root page. The root page is built from either the single
     * map or the loaded list.
     */
    private fun createInlineView(): View {
        container = PageAnimator(requireContext()).also {
            AnimationUtils.animate(it, true)
            it.addView(
                createDetailView(currentMap, mapList),
                -1,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return container
    }

    private fun hasLocalFile(map: LayerSource?): Boolean {
        // False when the map is null or when it has a file object that does not exist on disk.
        return map?.file?.exists() ?: false
    }

    /**
     * Chooses the root page. An existing local file takes priority over the list. A group with a
     * file shows its members. The map!! is reached only when hasLocalFile is true, which requires
     * a non-null map.
     */
    private fun createDetailView(map: LayerSource?, mapList: List<LayerSource>?): View {
        val hasLocalFile = hasLocalFile(map)
        val hasMapItems = mapList != null && mapList.isNotEmpty()

        return when {
            hasLocalFile -> {
                if (map is MapGroup) {
                    createMapGroupView(map)
                } else {
                    createSingleMapView(map!!)
                }
            }

            hasMapItems -> createMultiMapView(mapList!!)
            // if there is no valid data = just empty page
            else -> DetailScreen.createView(act as o.BaseActivity)
        }
    }

    private fun createMapGroupView(mapGroup: MapGroup): View {
        // A group with two or more maps gets a clickable list. Otherwise only its first map is
        // shown.
        return if (mapGroup.getMaps().size > 1) {
            createMultiMapView(mapGroup.getMaps())
        } else {
            // show indeed only one map
            createSingleMapView(mapGroup.getMaps()[0])
        }
    }

    private fun createSingleMapView(map: LayerSource): View {
        // File info is loaded once when the view is created. Each safe cast yields null when the
        // map is not of that type, and these two values later choose between the info rows and the
        // date rows.
        val mapMetaSource = (map as? MetaSourceLayer)?.loadFileInfo()
        val mapMetaRmap = (map as? RmapLayer)?.loadFileInfo()

        return object : DetailScreen() {
            override fun bindOverview(shOverview: InfoTextView, overview: OverviewPanel) {
                // The subheader above the overview is hidden, and the overview shows only the
                // title text without an icon.
                FabHelper.hide(shOverview)

                // set overview icon
                overview.setIconVisible(false)

                // set text title
                if (!isAtRoot) {
                    overview.setTopText("$titleText > ${map.name}")
                } else {
                    overview.setTopText(map.name)
                }
            }

            override fun bindSection1(lhTitle: InfoTextView, table: TableLayout) {
                // check if we have some language
                val language = when {
                    // The first loaded info that exists supplies the language list. The other one
                    // is only consulted when the first is null.
                    mapMetaSource != null -> mapMetaSource.language
                    mapMetaRmap != null -> mapMetaRmap.language
                    else -> null
                }
                // With no language list, both the section title and its table are hidden, so the
                // section takes no space.
                if (!StringUtils.isNotEmpty(language)) {
                    FabHelper.hide(lhTitle)
                    FabHelper.hide(table)
                    return
                }

                // show title for language
                lhTitle.setText(ResourceUtils.getS(R.string.pref_map_vector_language))
                lhTitle.drawLine = false

                // add spinner for language
                addLanguageSpinner(table, language!!)
            }

            override fun bindSection2(shTitle: InfoTextView, table: TableLayout) {
                shTitle.setText(R.string.info)
                shTitle.drawLine = false

                // add default info, if needed
                when {
                    // Without any loaded file info, the generic rows (zooms, size, metadata) are
                    // shown. Otherwise the date, size and version rows are shown.
                    mapMetaSource == null && mapMetaRmap == null -> addInfoRows(table)
                    else -> addDateRows(table)
                }
            }

            override fun getDescriptionView(shTitle: InfoTextView): View? {
                // create description text
                val text = run {
                    val sb = StringBuilder()

                    // The metadata description and legend are appended directly with no separator.
                    // Only the MapDbFile description goes through bindText, which inserts a blank
                    // line.
                    val metaSource = map as? MapMetaSource
                    if (metaSource != null) {
                        val s = metaSource.metadata["description"] as String?
                        if (s != null && s.isNotEmpty()) sb.append(s)
                        val legend = metaSource.metadata["legend"] as String?
                        if (legend != null && legend.isNotEmpty()) sb.append(legend)
                    }
                    if (map is MapDbFile && StringUtils.isNotEmpty(map.description)) bindText(sb, map.description)

                    sb.toString()
                }
                // Returning null leaves out the description block when there is no text to show.
                if (text.isEmpty()) {
                    return null
                }

                shTitle.drawLine = true
                return TextView(act).apply {
                    // The collected text is rendered as HTML in legacy mode and can be selected
                    // for copying.
                    setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                    setTextIsSelectable(true)
                }
            }

            private fun addInfoRows(table: TableLayout) {
                // zoom levels
                run {
                    var levels = ""
                    // Joins the zoom labels with ", ". For example, labels 10 and 12 give "10,
                    // 12", and the blank check prevents a leading separator.
                    map.zoomLevels.forEach {
                        if (levels.isNotBlank()) levels += ", "
                        levels += it.label
                    }
                    addChannel(act, table, ResourceUtils.getS(R.string.zooms), levels)
                }

                // file size
                val fileSize = map.getSize()
                // A size of -1 is treated as unknown, so the size row is skipped.
                if (fileSize != -1L) {
                    addChannel(act, table, ResourceUtils.getS(R.string.size), Formatter.formatShortFileSize(act, fileSize))
                }

                // properties
                if (map is MapMetaSource) {
                    // Version and image format come straight from the metadata map, keyed
                    // "version" and "format".
                    addChannel(act, table, ResourceUtils.getS(R.string.version),
                        map.metadata["version"])
                    addChannel(act, table, ResourceUtils.getS(R.string.images),
                        map.metadata["format"])
                }
            }

            private fun addDateRows(table: TableLayout) {
                if (mapMetaSource != null) {
                    // ClassLookup resolves a class from fixed arguments. A static field read from
                    // it supplies the holder that the reflective no-argument method call below
                    // runs against.
                    addChannel(act, table, ResourceUtils.getS(R.string.date),
                        TextFormatter.formatDate(mapMetaSource.date))
                    // resolve state that decides on showing of projection details
                    val stateHolder = (ClassLookup.loadClass('\u0000', 4, 4) as Class<*>)
                        .getField("\u0269").get(null)
                    // Exceptions from the reflective call are rethrown as their cause when one
                    // exists, so the underlying error reaches the caller instead of the reflection
                    // wrapper.
                    val featureState = try {
                        (ClassLookup.loadClass('\u0000', 4, 4) as Class<*>)
                            .getMethod("\u0131").invoke(stateHolder) as FeatureState
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Projection and creator rows appear only when the resolved FeatureState
                    // reports itself enabled.
                    if (featureState.isEnabled()) {
                        addChannel(act, table, ResourceUtils.getS(R.string.map_projection),
                            mapMetaSource.projection)
                        addChannel(act, table, ResourceUtils.getS(R.string.created_by),
                            mapMetaSource.createdBy)
                    }
                } else if (mapMetaRmap != null) {
                    addChannel(act, table, ResourceUtils.getS(R.string.date),
                        TextFormatter.formatDate(mapMetaRmap.date))
                    // resolve state that decides on showing of projection details
                    val stateHolder = (ClassLookup.loadClass('\u0000', 4, 4) as Class<*>)
                        .getField("\u0269").get(null)
                    // The same reflective lookup as in the branch above, repeated for the second
                    // file-info type.
                    val featureState = try {
                        (ClassLookup.loadClass('\u0000', 4, 4) as Class<*>)
                            .getMethod("\u0131").invoke(stateHolder) as FeatureState
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (featureState.isEnabled()) {
                        addChannel(act, table, ResourceUtils.getS(R.string.map_projection),
                            mapMetaRmap.projection)
                        addChannel(act, table, ResourceUtils.getS(R.string.created_by),
                            mapMetaRmap.createdBy)
                    }
                } else {
                    addChannel(act, table, ResourceUtils.getS(R.string.date),
                        TextFormatter.formatDate(map.file.lastModified()))
                }

                // web page, if exists
                if (map is MetaSourceLayer && map.kind() == MapDbFile.MapType.DRADENIA) {
                    val btn = View.inflate(act,
                        R.layout.view_button_outlined, null) as Button
                    btn.text = ResourceUtils.getS(R.string.web_page)
                    btn.setOnClickListener {
                        LocalThemeManager.showLegendDialog(act, map.getTheme()?.xmlFile ?: "")
                    }
                    DetailScreen.addLabeledView(act, table, ResourceUtils.getS(R.string.legend), btn,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                // size (including secondary file, if exists)
                val dbFile = map as? MapDbFile
                // The size row adds the secondary map file's length when one exists. For example,
                // 120 MB plus a 30 MB secondary file shows about 150 MB.
                var fileSize = map.file.length()
                if (dbFile != null && dbFile.mapFile != null) {
                    fileSize += dbFile.mapFile!!.length()
                }
                addChannel(act, table, ResourceUtils.getS(R.string.size), Formatter.formatShortFileSize(act, fileSize))
                if (dbFile != null) {
                    // Address and POI versions are shown only for MapDbFile maps, as their string
                    // form.
                    addChannel(act, table, ResourceUtils.getS(R.string.addresses),
                        dbFile.addressVersion.toString())
                    addChannel(act, table, ResourceUtils.getS(R.string.lopoints),
                        dbFile.poiVersion.toString())
                }
            }

            private fun bindText(sb: StringBuilder, text: String) {
                // The blank-line separator is added only when text is already present, so the
                // result never starts with empty lines.
                if (sb.isNotEmpty()) {
                    sb.append("\n\n")
                }
                sb.append(text)
            }

            private fun addLanguageSpinner(table: TableLayout, language: String) {
                // transform language
                val languages = language.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // get current selected language
                val currentLanguage = preferredLanguage(map)

                // store list of selections and currently selected map
                val listSpinnerSelection: MutableList<SpinnerItem> = ArrayList()
                // Defaults to 0, the local-language item, when no listed language matches the
                // stored preference.
                var currentSelectionPosition = 0

                // add item for language, returns `true` if it matches current language
                fun addLanguageItem(selectedLanguage: String): Boolean {
                    val spinnerItem = SpinnerItem(0L)
                    // The code "zxx" is skipped entirely. No item is created, so later items take
                    // the positions it would have had.
                    if (selectedLanguage.equals("zxx", true)) return false

                    if (StringUtils.isNotEmpty(selectedLanguage)) {
                        // Uses the language name in the device locale when Locale resolves one
                        // that differs from the raw code. Otherwise the raw code is used as the
                        // title.
                        val item = Locale(selectedLanguage).getDisplayLanguage(Locale.getDefault())
                        if (item.isNotEmpty() && item != selectedLanguage) {
                            spinnerItem.apply {
                                title = item
                                icon = R.drawable.var_empty_48
                            }
                        } else {
                            spinnerItem.apply {
                                title = selectedLanguage
                                icon = R.drawable.var_empty_48
                            }
                        }
                    } else {
                        spinnerItem.apply {
                            title = ResourceUtils.getS(R.string.local_language)
                            icon = R.drawable.var_empty_48
                        }
                    }
                    // The tag keeps the raw code (empty for local language), and this tag is what
                    // gets stored when the item is selected.
                    spinnerItem.tag = selectedLanguage
                    listSpinnerSelection.add(spinnerItem)

                    // The comparison ignores case. For example, the preference "DE" matches the
                    // item "de".
                    return selectedLanguage.equals(currentLanguage, true)
                }

                // item for local language
                addLanguageItem("")
                languages.forEach { ln ->
                    if (addLanguageItem(ln)) {
                        // Records the position of the last matching item. For example, items ["",
                        // "en", "de"] with preference "de" select position 2.
                        currentSelectionPosition = listSpinnerSelection.size - 1
                    }
                }

                // apply selection to spinner
                val spinner = (View.inflate(act, R.layout.view_simple_spinner, null) as Spinner).apply {
                    adapter = ListSpinnerAdapter(act, listSpinnerSelection)
                    setSelection(currentSelectionPosition)
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            adapterView: AdapterView<*>, view: View, position: Int, id: Long
                        ) {
                            // set selected language and store to map
                            val selectedLanguage = listSpinnerSelection[position].tag.toString()
                            // Stores the chosen code as the map's preferred language.
                            setPreferredLanguage(map, selectedLanguage)
                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>) {}
                    }
                }
                addRow(act, table, spinner)
            }

        }.inflate(act)
    }

    private fun createMultiMapView(maps: List<LayerSource>): View {
        // Lists several maps: it hides section 1, uses the title stored in onAttach, and puts all
        // entries under one labelled section.
        return object: DetailScreen() {
            override fun bindOverview(shOverview: InfoTextView, overview: OverviewPanel) {
                shOverview.visibility = View.GONE // hide overview layout
                overview.setIconVisible(false)
                overview.setTopText(titleText)
            }

            override fun bindSection1(lhTitle: InfoTextView, table: TableLayout) {
                lhTitle.visibility = View.GONE
                table.visibility = View.GONE
            }

            override fun bindSection2(lhTitle: InfoTextView, table: TableLayout) {
                lhTitle.setText(ResourceUtils.getS(R.string.basic_info))
                lhTitle.drawLine = true

                // prepare root
                val vRoot = LinearLayout(requireContext())
                vRoot.orientation = LinearLayout.VERTICAL

                // add each map individually
                maps.forEach { map ->
                    // prepare action for click
                    val ibi = SpinnerItem(0L).apply {
                        title = map.name
                        icon = map.iconRes
                    }

                    // prepare action when user click on the item
                    val itemAction = View.OnClickListener {
                        // Opens this map's details as page 1 of the animator, and back returns to
                        // this list.
                        showMap(map)
                    }

                    // add item
                    vRoot.addView(ListSpinnerAdapter(act, listOf(ibi)).getView(0, null, vRoot).also {
                        it.setOnClickListener(itemAction)
                    })
                }

                // add created view for section
                DetailScreen.addLabeledView(act, table, ResourceUtils.getS(R.string.maps), vRoot)
            }
        }.inflate(act)
    }

}
