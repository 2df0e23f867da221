package o

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import o.MapThemeManager3.MapTheme

/**
 * Base of the map-theme screens (theme list, then the chosen theme's styles or layers). Opened
 * with [BaseActivity.openFragment]: shown as a dialog on large screens, else in the screen's
 * content.
 *
 * The screen shows the list of themes ([getThemeList], then [getThemeKinds]); a tap on a theme
 * runs [onSelectTheme]. The screen then shows the layers of the chosen theme ([showLayers], view
 * made by [createStyleView]) or goes back to the list ([clearLayers]). Changes in the layer view
 * ([onCheckedChanged], [onLayerChanged]) are stored through [onLayersConfirmed] half a second after
 * the last change, and when the layer view is left. Whether the layers were shown last is kept in
 * [getStyleKey], so the screen opens again where it was left ([onThemeSelectedUpdate]).
 * @param T kind of theme the screen offers (what [createStyleView] shows)
 */
abstract class ThemeSelectionFragment<T> : BaseDialogFragment(), CompoundButton.OnCheckedChangeListener {

    /** What the screen does once a theme is selected. */
    enum class Action {
        /** Go back (the host screen's back step). */
        BACK_ON_THEME_SELECTION,
        /** Close the screen. */
        CLOSE_ON_THEME_SELECTION,
        /** Stay and offer the theme's styles or layers. */
        OFFER_LAYERS
    }

    /** The screen whose back step [Action.BACK_ON_THEME_SELECTION] runs, null once detached. */
    val activityForBack: Activity?
        get() = activity

    /** Closes the screen: dismisses the dialog or takes the fragment off the back stack. */
    override fun closeDialog() {
        if (!isAdded) {
            return
        }
        if (showsDialog) {
            dismissAllowingStateLoss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    // -------------------------------------------------------------------------
    // Theme source (owner: themes)
    // -------------------------------------------------------------------------

    /** Map source whose theme the screen sets. */
    private var mapSource: MapSource? = null

    /** Theme manager given with the map source, null: the map source's own. */
    private var themeManager: Any? = null

    /**
     * Sets the map source whose theme the screen sets and its theme manager ([manager] null: the
     * map source's own, [MapSource.themeManager]).
     */
    fun setMapSource(source: MapSource?, manager: Any?) {
        mapSource = source
        themeManager = manager
    }

    /** The map source set by [setMapSource]. */
    fun mapSource(): MapSource? = mapSource

    /**
     * Theme manager of the screen's map source (see [setMapSource]); without one (no map source, or
     * a source with no manager), the screen's own ([defaultThemeManager]).
     */
    fun mapThemeManager(): Any? = themeManager ?: mapSource?.themeManager() ?: defaultThemeManager()

    /** Theme manager of the themes the screen offers, used when the map source gives none. */
    protected open fun defaultThemeManager(): Any? = null

    /** Catalog of the themes found on the device (see [MapThemeManager3.themesOfKinds]). */
    fun getThemeCategory(): MapThemeManager3 = MapThemeManager3

    // -------------------------------------------------------------------------
    // Hooks of the screen (owner: themes)
    // -------------------------------------------------------------------------

    /**
     * Setting that keeps whether the layers of the theme were shown last (true) or the theme list
     * (false); null: not kept.
     */
    open fun getStyleKey(): BooleanSetting? = null

    /** Shows what the screen shows on opening: the layers of the current theme or the theme list. */
    open fun onThemeSelectedUpdate() {
        clearLayers()
    }

    /** Themes of the app offered first (built-in themes). */
    open fun getThemeList(): List<MapTheme> = emptyList()

    /** Themes found on the device offered after [getThemeList]. */
    open fun getThemeKinds(): List<MapTheme> = emptyList()

    /** Data source of the theme in use (see [MapTheme.dataSource]), null if none. */
    open fun getCurrentThemeId(): String? = null

    /** Name of the style in use shown under the current theme, null or empty: none. */
    open fun getSelectedThemeStyleName(): String? = null

    /**
     * The theme [info] was tapped in the list ([view] its row); [action] says what follows once
     * it's selected.
     */
    open fun onSelectTheme(info: MapTheme, view: View?, action: Action) {}

    /** View of the layers of [op] shown by [showLayers], null: nothing to show. */
    open fun createStyleView(op: T): View? = null

    /** Stores the choices made in the layer view [view] (the view [createStyleView] made). */
    open fun onLayersConfirmed(view: View) {}

    // -------------------------------------------------------------------------
    // Screen (owner: themes)
    // -------------------------------------------------------------------------

    private var content: ContentHolder? = null

    /** Container of the list or of the layer view. */
    private var container: LinearLayout? = null

    /** The layer view shown, null while the theme list is shown. */
    private var layersView: View? = null

    private val handler = Handler(Looper.getMainLooper())

    /** True while a change in the layer view waits to be stored ([scheduleConfirm]). */
    private var confirmPending = false

    private val confirmRunnable = Runnable {
        confirmPending = false
        layersView?.let { onLayersConfirmed(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val holder = ContentBuilder(requireContext()) {
            setStyle(ContentBuilder.Style.BASE)
            setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
            setFillWidth(true)
        }.build()
        content = holder
        container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        (holder.containerView as ViewGroup).addView(container, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        onThemeSelectedUpdate()
        return holder.view
    }

    override fun onDestroyView() {
        handler.removeCallbacks(confirmRunnable)
        // a change not stored yet is stored now
        if (confirmPending) {
            confirmRunnable.run()
        }
        content = null
        container = null
        layersView = null
        super.onDestroyView()
    }

    /** Loading state of the screen: shows the list or layers, or the loading state while a theme loads. */
    fun contentView(): LoadingSwitcher = content!!.loadingSwitcher!!

    /** True while the screen has its views, so it can show the layers of a theme. */
    fun hasLayerSupport(): Boolean = content != null && isAdded

    /** Shows the layers of [op] (view of [createStyleView]) under the title [name]. */
    fun showLayers(name: CharSequence, op: T) {
        val holder = content ?: return
        val parent = container ?: return
        handler.removeCallbacks(confirmRunnable)
        // a change in the layers shown before is stored first
        if (confirmPending) {
            confirmRunnable.run()
        }
        parent.removeAllViews()
        layersView = createStyleView(op)?.also { parent.addView(it) }
        holder.toolbar?.title = name
        getStyleKey()?.set(true)
        holder.loadingSwitcher?.showContent(true)
    }

    /** Leaves the layer view (its choices are stored) and shows the theme list. */
    fun clearLayers() {
        val holder = content ?: return
        layersView?.let {
            handler.removeCallbacks(confirmRunnable)
            confirmPending = false
            onLayersConfirmed(it)
        }
        layersView = null
        getStyleKey()?.set(false)
        holder.toolbar?.setTitleRes(R.string.map_vector_theme)
        holder.loadingSwitcher?.showLoading()
        // the themes found on the device are read from files: off the main thread
        TaskRunner(object : TaskCallback {
            private var themes: List<MapTheme> = emptyList()
            private var found: List<MapTheme> = emptyList()

            override fun doInBackground(task: TaskRunner) {
                themes = getThemeList()
                found = getThemeKinds()
            }

            override fun onPostExecute() {
                showThemes(themes, found)
            }
        }, null).execute()
    }

    private fun showThemes(themes: List<MapTheme>, found: List<MapTheme>) {
        val holder = content ?: return
        val parent = container ?: return
        // layers shown meanwhile: they stay
        if (layersView != null) {
            return
        }
        parent.removeAllViews()
        parent.addView(header(R.string.themes_internal))
        themes.forEach { parent.addView(row(it)) }
        if (found.isNotEmpty()) {
            parent.addView(header(R.string.themes_external))
            found.forEach { parent.addView(row(it)) }
        }
        holder.loadingSwitcher?.showContent(true)
    }

    private fun header(titleRes: Int): View {
        val pad = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            setText(titleRes)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(pad, pad, pad, pad / 2)
        }
    }

    private fun row(theme: MapTheme): View {
        val pad = (16 * resources.displayMetrics.density).toInt()
        val current = getCurrentThemeId()?.let { id ->
            MapThemeManager3.ThemeNames { it.parse(id) }.build(true)
        }
        val isCurrent = current == theme.dataSource
        val text = SpannableStringBuilder(theme.title)
        if (isCurrent) {
            val style = getSelectedThemeStyleName()
            if (!style.isNullOrEmpty()) {
                text.append("\n").append(style)
            }
        }
        return TextView(requireContext()).apply {
            this.text = text
            if (isCurrent) {
                setTypeface(typeface, Typeface.BOLD)
            }
            setCompoundDrawablesRelativeWithIntrinsicBounds(theme.icon, null, null, null)
            compoundDrawablePadding = pad
            setPadding(pad, pad, pad, pad)
            isClickable = true
            setOnClickListener { v -> onSelectTheme(theme, v, selectionAction()) }
        }
    }

    /** What follows a selection: the argument [ARG_ACTION] (an [Action] name), else [Action.OFFER_LAYERS]. */
    private fun selectionAction(): Action {
        val name = arguments?.getString(ARG_ACTION) ?: return Action.OFFER_LAYERS
        return Action.values().firstOrNull { it.name == name } ?: Action.OFFER_LAYERS
    }

    /** Another layer was chosen in the layer view: stored as the other changes ([onCheckedChanged]). */
    fun onLayerChanged() {
        scheduleConfirm()
    }

    /** A choice in the layer view changed: stored half a second after the last change. */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        scheduleConfirm()
    }

    private fun scheduleConfirm() {
        handler.removeCallbacks(confirmRunnable)
        confirmPending = true
        handler.postDelayed(confirmRunnable, 500)
    }

    /** Back from the layer view goes to the theme list. */
    override fun onBackPressed(): Boolean {
        if (layersView != null) {
            clearLayers()
            return true
        }
        return false
    }

    companion object {

        /** Argument: name of the [Action] that follows a selection (default [Action.OFFER_LAYERS]). */
        const val ARG_ACTION = "action"
    }

    // -------------------------------------------------------------------------
    // Names the layer screen of version 4 themes uses (owner: themes2)
    // -------------------------------------------------------------------------

    /**
     * Sets the setting whose theme the screen sets (see [setMapSource], no map source);
     * [preference] is the preference that shows the setting, not needed here.
     */
    open fun attachCollector(collector: Any?, preference: Any?) {
        setMapSource(null, collector)
    }

    /** The setting whose theme the screen sets (see [attachCollector], [mapThemeManager]). */
    fun themeHost(): Any? = mapThemeManager()

    /** Hook [getStyleKey] under the layer screen's name (a screen that overrides this answers getStyleKey with it). */
    open fun selectionKey(): BooleanSetting? = null

    /** Hook [onThemeSelectedUpdate] under the layer screen's name (see [selectionKey]). */
    open fun onSelectionChanged() {}

    /** Hook [getThemeList] under the layer screen's name (see [selectionKey]). */
    open fun themeOptions(): List<MapTheme> = emptyList()

    /** Hook [getThemeKinds] under the layer screen's name (see [selectionKey]). */
    open fun defaultThemes(): List<MapTheme> = emptyList()

    /** Hook [getCurrentThemeId] under the layer screen's name (see [selectionKey]). */
    open fun themeIdString(): String? = null

    /** Hook [getSelectedThemeStyleName] under the layer screen's name (see [selectionKey]). */
    open fun layerSummary(): String? = null

    /** Hook [onSelectTheme] under the layer screen's name (see [selectionKey]). */
    open fun onThemeChosen(theme: MapTheme, view: View, action: Action) {}

    /** Hook [createStyleView] under the layer screen's name, for the layers [item] (see [selectionKey]). */
    open fun onCreateItemView(item: Any?): View? = null

    /** Same as [contentView]. */
    fun loadingView(): LoadingSwitcher = contentView()

    /** Same as [closeDialog]. */
    fun dismissSelection() = closeDialog()

    /** Same as [showLayers]. */
    fun applyLayers(name: CharSequence, layers: T) = showLayers(name, layers)

    /** True while the layers of a theme can be shown (views exist and an activity is attached). */
    fun shouldApplyLayers(): Boolean = hasLayerSupport() && activityForBack != null

    /** Same as [onLayerChanged]. */
    fun refreshSelection() = onLayerChanged()
}
