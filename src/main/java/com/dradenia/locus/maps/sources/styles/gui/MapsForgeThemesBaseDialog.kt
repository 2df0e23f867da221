/*
 * Hosts a settings dialog that lists map vector themes in a two-column grid and switches to a
 * per-theme detail view supplied by subclasses. createContentView builds the layout, binds the
 * view model and starts observing its title and theme list. showVectorThemes and showContent both
 * add a view to the inner container and record in the subclass loading flag whether the detail
 * view (true) or the list (false) is showing. onBackPressed reads that flag to step from the
 * detail view back to the list. Checkbox changes are debounced through a main-thread handler
 * before the subclass rebuilds the inner view.
 */
package com.dradenia.locus.maps.sources.styles.gui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import common.BadgeDrawer
import o.BasePreference
import o.ConfirmDialog
import o.ContentBuilder
import o.ContentHolder
import common.CustomDialog as CoreDialog
import o.KeyboardHelper
import o.LoadState
import o.LoadingSwitcher
import o.LocalThemeManager as MapsForgeThemes
import o.LocalThemeManager.MapTheme as Theme
import o.LocalThemeManager.ThemeLocation as ThemeType
import o.LocalThemeManager.ThemeNames as ThemeKeyBuilder
import o.BooleanSetting as ObservableFlag
import o.StatsGridAdapter
import o.StatsGridAdapter.StatsGridItem
import o.StringUtils
import o.ThemeColors
import o.ThemesViewModel
import o.ContentToolbar as ToolbarEx
import o.ResourceUtils
import o.AnimationUtils as VisibilityAnimator

/**
 * T is the value type that createView turns into the detail view, and V is the bound preference
 * returned by themeHost.
 */
abstract class MapsForgeThemesBaseDialog<T, V: BasePreference> : PrefDialogUi<V>(),
        CompoundButton.OnCheckedChangeListener {

    /**
     * View model containing all data to show.
     */
    lateinit var model: ThemesViewModel

    /**
     * ToolbarEx for dialog.
     */
    private lateinit var toolbarEx: ToolbarEx

    /**
     * Content holder for dialog, managing all main views.
     */
    private lateinit var content: ContentHolder

    /**
     * Inner view, where all control elements are placed.
     */
    private lateinit var innerView: ViewGroup

    /**
     * Switcher between content and loading states.
     */
    protected lateinit var loadingSwitcher: LoadingSwitcher

    /**
     * Flag if list of themes should be shown once the themes are loaded.
     */
    private var waitingForData = false

    /**
     * Handler for delayed refreshing of content view, in order to avoid
     * too many refreshes during quick changes.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runnable used for refreshing content of [innerView].
     */
    private val refreshRunnable = Runnable({
        onInnerViewReady(innerView)
    })

    /**
     * The dialog wraps the same content view that onCreateView returns; createContent casts this
     * dialog back to CoreDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = CoreDialog.Builder(requireActivity(), true)
        builder.setView(createContentView(), true)
        return builder.create(true)
    }

    override fun createContent(savedInstanceState: Bundle?, factory: V): CoreDialog {
        return onCreateDialog(savedInstanceState) as CoreDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return createContentView()
    }

    /**
     * Each call builds a new content holder, rebinds toolbarEx, loadingSwitcher, innerView and
     * model, and registers both observers again on this fragment.
     */
    private fun createContentView(): View {
        // initialize content holder
        content = ContentBuilder(requireContext()) {
            setLayout(ContentBuilder.Layout.BASE)
            setFullWidth(true)
            setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
        }.build()
        // The BASE layout is expected to provide a toolbar and a loading switcher; the !! makes a
        // missing one fail here instead of on later use.
        toolbarEx = content.toolbar!!
        loadingSwitcher = content.loadingSwitcher!!
        innerView = content.containerView as ViewGroup

        // initialize view model
        model = ViewModelProvider(this).get(ThemesViewModel::class.java)

        // update loading state when title changes
        this.model.title.observe(this) { loadState ->
            when (loadState) {
                is LoadState.Ready -> {
                    // A non-blank title is shown as a loading message for 2000 ms and then
                    // replaced by the content, while a blank title falls back to the subclass
                    // empty state.
                    if (!loadState.value.isBlank()) {
                        this.loadingSwitcher.showLoading(loadState.value)
                        KeyboardHelper.runDelayed(2000, {
                            this.loadingSwitcher.showContent(true)
                        })
                    } else {
                        showEmptyState()
                    }
                }
                is LoadState.Error -> {
                    this.loadingSwitcher.showError(loadState.error)
                }
                is LoadState.Loading -> {
                    this.loadingSwitcher.setLoading(true)
                }
                else -> {}
            }
        }

        // show on data load
        model.themes.observe(this) { loadState ->
            if (loadState is LoadState.Ready && waitingForData) {
                // Runs only after a deferred showVectorThemes call; a Ready state that arrives
                // without one leaves the current view alone.
                showVectorThemes()
            }
        }

        // show data
        showEmptyState()

        // return content holder
        return content.view
    }

    protected fun showVectorThemes() {
        toolbarEx.title = ResourceUtils.getS(R.string.map_vector_theme)
        // The themes are not loaded yet, so a spinner is shown and the observer in
        // createContentView repeats this call once they are Ready.
        if (model.themes.value() !is LoadState.Ready) {
            waitingForData = true
            loadingSwitcher.setLoading()
            return
        }

        VisibilityAnimator.animate(innerView, false)
        innerView.addView(createThemeList())
        // Clearing the flag marks the list as the current view, so onBackPressed returns false
        // here and lets the caller handle back.
        getLoadingState().set(false)
        loadingSwitcher.showContent(true)
    }

    open fun onBackPressed(): Boolean {
        // try to cancel
        if (loadingSwitcher.isProgressVisible()) {
            loadingSwitcher.showContent(true)
            return true
        }

        // deal with inner load state
        if (getLoadingState().get()) {
            // The flag is true only while a detail view from showContent is shown; the inner view
            // is refreshed and the theme list is shown again.
            onInnerViewReady(this.innerView)
            showVectorThemes()
            return true
        }

        return false
    }

    private fun createThemeList(): View {
        // prepare lists
        val listInternal = getInternalThemes()
        val listExternal = getExternalThemes()

        val adapter = object : StatsGridAdapter(requireContext(),
                ResourceUtils.getDimen(R.dimen.grid_line_height_96), 2, false) {

            /**
             * Handle click on theme button.
             */
            fun onItemClick(btn: View, def: StatsGridItem) {
                // find theme here
                val theme = findTheme(def)

                // initialize popUp menu for item
                val pop = PopupMenuEx(activity!!, btn)
                // The legend entry is always added but is enabled only when the theme has a legend
                // URI.
                val itemLegend = pop.addItem(I_LEGEND,
                        ResourceUtils.getS(R.string.legend), R.drawable.ic_map_legend)
                itemLegend.isEnabled = StringUtils.hasText(theme.legendUri)

                // add more options for themes stored in files
                when (theme.source) {
                    // Validate and delete are offered only for themes loaded from a directory or a
                    // ZIP file.
                    ThemeType.DIRECTORY,
                    ThemeType.ZIP_FILE -> {
                        pop.addItem(I_VALIDATE,
                                ResourceUtils.getS(R.string.map_theme_validate),
                                R.drawable.ic_synchronize)
                        pop.addItem(I_DELETE,
                                ResourceUtils.getS(R.string.delete),
                                R.drawable.ic_delete)
                    }
                    else -> {
                    }
                }
                // Each selection is handled here and reported as consumed; delete waits for the
                // confirmation dialog before calling the model.
                pop.setFilter { item ->
                    when (item.id) {
                        I_LEGEND -> MapsForgeThemes.showThemeLegend(theme)
                        I_VALIDATE -> model.validate(theme)
                        I_DELETE -> {
                            ConfirmDialog(activity!!, ConfirmDialog.Type.DELETE)
                                    .setTitle(theme.title)
                                    .setOnConfirm { _, _, _ ->
                                        model.delete(theme)
                                        true
                                    }
                                    .show()
                        }
                    }
                    true
                }
                pop.show()
            }

            override fun onItemsChanged(items: List<StatsGridItem>) {
                // nothing
            }

            // The list is rebuilt on every access: an internal-themes header and its themes, then
            // an external header and its themes only when that list is not empty. Theme ids come
            // from the data source hash, so they stay within the Int range.
            override val items: MutableList<StatsGridItem> get() {
                val items = ArrayList<StatsGridItem>()
                items.add(StatsGridItem(I_TITLE_INT,
                        ResourceUtils.getS(R.string.themes_internal)))
                items.addAll(listInternal.map {
                    StatsGridItem(it.dataSource.hashCode().toLong(), it.name)
                })
                if (listExternal.isNotEmpty()) {
                    items.add(StatsGridItem(I_TITLE_EXT,
                            ResourceUtils.getS(R.string.themes_external)))
                    items.addAll(listExternal.map {
                        StatsGridItem(it.dataSource.hashCode().toLong(), it.name)
                    })
                }
                return items
            }

            override fun bindItemView(btn: View, pDef: StatsGridItem) {}

            override fun createItemView(def: StatsGridItem, llCont: LinearLayout): View {
                val theme = findTheme(def)
                // The theme key is parsed and rebuilt into a name; a theme whose name matches it
                // is treated as the active one.
                val isActive = ThemeKeyBuilder {
                    it.parse(getThemeKey())
                }.build(true).contentEquals(theme.name)

                // prepare view
                val gbv = createButton(llCont, theme.title,
                        theme.icon) as TextView
                if (StringUtils.hasText(theme.legendUri)) {
                    // The legend icon is tinted with the accent color, drawn as a badge over the
                    // theme icon's bitmap, and set as the button's top drawable.
                    val badge = BadgeDrawer(ResourceUtils.getDrawable(R.drawable.ic_map_legend)).apply {
                        setColor(ThemeColors.getAccent())
                    }
                    gbv.setCompoundDrawablesWithIntrinsicBounds(null,
                            BitmapDrawable(gbv.resources, badge.compose(theme.icon.toBitmap())), null, null)
                }

                // active marker
                if (isActive) {
                    gbv.setTypeface(gbv.typeface, Typeface.BOLD)
                }

                // do processing
                gbv.setOnClickListener { v ->
                    this@MapsForgeThemesBaseDialog.onItemClick(v, theme)
                }

                return gbv
            }

            // Themes are matched by the grid label against their name, internal list first. A
            // label found in neither list makes the !! throw.
            private fun findTheme(def: StatsGridItem): Theme {
                return listInternal.firstOrNull { it.name == def.label }
                        ?: listExternal.firstOrNull { it.name == def.label }!!
            }
        }
        return adapter.createView()
    }

    protected fun showContent(value: T) {
        // set title to content for given theme
        val theme = MapsForgeThemes.find(getThemeKey())!!
        toolbarEx.title = theme.title

        // set value
        VisibilityAnimator.animate(innerView, false)
        innerView.addView(createView(value))
        // Marks the detail view as current so the next back press returns to the list.
        getLoadingState().set(true)
        loadingSwitcher.showContent(true)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Every check change triggers the debounced refresh rather than an immediate rebuild.
        scheduleRefresh()
    }

    /**
     * Schedule delayed refresh of content view, in order to avoid
     * too many refreshes during quick changes.
     */
    protected fun scheduleRefresh() {
        // remove all possible queued actions
        handler.removeCallbacks(refreshRunnable)

        // schedule content update
        handler.postDelayed(refreshRunnable, 500)
    }

    /**
     * The key is used to mark the active theme in the grid and to look up the title in
     * showContent.
     */
    abstract fun getThemeKey(): String

    /**
     * The flag that is true while a detail view is shown and false while the list is shown.
     */
    abstract fun getLoadingState(): ObservableFlag

    abstract fun showEmptyState()

    abstract fun onItemClick(v: View, theme: Theme)

    abstract fun getExternalThemes(): List<Theme>

    abstract fun getInternalThemes(): List<Theme>

    /**
     * Called when content of the inner view should be refreshed.
     * @param innerView main view
     */
    abstract fun onInnerViewReady(innerView: View)

    /**
     * Builds the detail view that showContent adds to the inner container.
     */
    abstract fun createView(value: T): View

    /** The setting whose theme the screen sets (the bound [factory]). */
    fun themeHost(): V = factory

    /** What follows the selection of a theme. */
    enum class Action { BACK_ON_THEME_SELECTION, CLOSE_ON_THEME_SELECTION, OFFER_LAYERS }

    companion object {

        /**
         * Ids for the popup menu entries, matched in the popup filter.
         */
        private const val I_LEGEND = 1363L
        private const val I_DELETE = 1330L
        private const val I_VALIDATE = 1357L

        /**
         * Header ids lie below the Int range, so they cannot equal an id produced from a theme's
         * Int hash code.
         */
        private const val I_TITLE_INT = Long.MIN_VALUE + 1
        private const val I_TITLE_EXT = Long.MIN_VALUE + 1
    }
}
