package app

import o.ThemeColors
import o.KeyboardHelper
import o.AppContext
import o.BitmapTools
import o.NavigationListener
import o.SimpleTextWatcher
import o.ViewVisibility
import o.hasText
import o.ResourceUtils as ResourceDimens
import o.ThemeColors as AppTheme
import o.ViewAnimations as Animations
import o.IntentHelper as LinkOpener
import common.toPx as toPixel
import icons.IconBuilder

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.collection.SparseArrayCompat
import androidx.viewpager.widget.ViewPager

import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.gui.views.pageIndicators.CirclePageIndicator as LinePageIndicator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * Class for handling custom expandable toolbar.
 * @param context used context
 * @param view main view that contains toolbar
 */
class ExpandableToolbar(
    val context: Context,
    view: View
) {

    /**
     * Build toolbar from active view
     * @param activity input activity to build for
     */
    constructor(activity: AppCompatActivity) : this(activity, ActivityViews.root(activity))

    /**
     * Main layout inflater.
     */
    private val inflater by lazy {
        // Fetched only on the first inflation of expanded content.
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    // main layouts
    private val appBar: AppBarLayout?
    private val collapsingToolbar: CollapsingToolbarLayout?
    private val expandedContainer: FrameLayout?
    private val toolbar: Toolbar

    /**
     * Read once at construction. This is the target height for any inflated expanded layout.
     */
    private val expandedHeight = ResourceDimens.pixelSize(R.dimen.toolbar_expanded_height)

    // support data
    private val menuActions = SparseArrayCompat<(View) -> Unit>()
    private var navigationListener: NavigationListener? = null

    init {
        // initialize content
        this.appBar = view.findViewById(R.id.appbar)
        this.collapsingToolbar = view.findViewById(R.id.collapsing_toolbar)
        this.expandedContainer = view.findViewById(R.id.frame_layout_expanded)
        this.toolbar = view.findViewById(R.id.toolbar_top)

        // clear content
        setTitle("")
        clearExpanded(animate = false)
        // The toolbar's own background is replaced only when a collapsing toolbar is present.
        collapsingToolbar?.let {
            toolbar.setBackgroundResource(R.drawable.var_empty)
        }

        // propagate all menu click actions
        toolbar.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener dispatchMenuItem(item)
        }
    }

    private fun dispatchMenuItem(item: MenuItem): Boolean {
        // Items without a registered action return false, so the click is left unconsumed for
        // other menu handling.
        val action = menuActions.get(item.itemId)
        return if (action != null) {
            // use view of the menu item or the last toolbar child as fallback
            val view: View = toolbar.findViewById(item.itemId)
                ?: toolbar.getChildAt(toolbar.childCount - 1)
            action.invoke(view)
            true
        } else false
    }

    // ************************************************
    // ******************** TOOLBAR *******************
    // ************************************************

    /**
     * Setup generic toolbar as action bar for Activity
     */
    fun setupActionBar(): ExpandableToolbar {
        val context = this.context
        // Only an AppCompatActivity can host the toolbar as its support action bar, so any other
        // context throws.
        if (context !is AppCompatActivity) {
            throw IllegalArgumentException("Unable to set ActionBar on non-activity context")
        }
        context.setSupportActionBar(toolbar)

        // setup back button
        context.supportActionBar?.also { action ->
            action.setDisplayHomeAsUpEnabled(true)
            // The icon is tinted using the action bar's themed context, not the toolbar's own
            // context.
            val icon = IconBuilder.create(R.drawable.ic_arrow_complex_left)
                .tint(ThemeColors.resolve(action.themedContext))
                .toDrawable()
            action.setHomeAsUpIndicator(icon)
        }
        return this@ExpandableToolbar
    }

    /**
     * Wrapper to set toolbar title
     * @param titleId id of string resource
     */
    fun setTitle(titleId: Int): ExpandableToolbar {
        return setTitle(ResourceDimens.getString(titleId))
    }

    /**
     * Set current toolbar title
     * @param title toolbar title
     */
    fun setTitle(title: CharSequence): ExpandableToolbar {
        // modify main/collapsing title
        if (appBar != null) {
            collapsingToolbar?.title = title
        }
        toolbar.title = title

        return this@ExpandableToolbar
    }

    /**
     * Set current toolbar title color; when collapsing toolbar exists,
     * also its collapsed title color is modified
     * @param color title color
     */
    fun setTitleColor(color: Int): ExpandableToolbar {
        // modify main toolbar colors
        toolbar.setTitleTextColor(color)
        collapsingToolbar?.setCollapsedTitleTextColor(color)

        return this@ExpandableToolbar
    }

    /**
     * Set toolbar background color.
     * @param backgroundColor background color
     */
    fun setBackgroundColor(backgroundColor: Int): ExpandableToolbar {
        toolbar.setBackgroundColor(backgroundColor)
        return this@ExpandableToolbar
    }

    /**
     * Set custom navigation button drawable.
     */
    @JvmOverloads
    fun setNavigationIcon(
        @DrawableRes iconId: Int,
        listener: View.OnClickListener? = null
    ): ExpandableToolbar {
        val icon = IconBuilder.create(iconId)
            .tint(ThemeColors.resolve(toolbar.context))
            .toDrawable()
        return setNavigationIcon(icon, listener)
    }

    /**
     * Set custom navigation button drawable.
     */
    @JvmOverloads
    fun setNavigationIcon(
            icon: Drawable,
            listener: View.OnClickListener? = null
    ): ExpandableToolbar {
        toolbar.navigationIcon = icon
        toolbar.setNavigationOnClickListener(listener)
        return this@ExpandableToolbar
    }

    /**
     * Setup default "back" navigation action.
     */
    fun setBackNavigation() {
        setNavigationAction {
            // Without a navigationListener this falls back to back-press on an Activity context.
            // With any other context nothing happens.
            navigationListener?.onNavigateUp() ?: (context as? Activity)?.onBackPressed()
        }
    }

    /**
     * Set custom navigation action.
     */
    fun setNavigationAction(action: () -> Unit) {
        setNavigationIcon(R.drawable.ic_arrow_complex_left) {
            action.invoke()
        }
    }

    /**
     * Set "close" menu item with standard icon.
     */
    fun setCloseAction(): ExpandableToolbar {
        return addCloseMenuItem {
            // The block after ?: runs when navigationListener is null. It finishes an Activity
            // context and throws IllegalArgumentException for any other context.
            navigationListener?.onClose() ?: {
                (context as? Activity)?.finish() ?: throw IllegalArgumentException("Missing correct context")
            }()
        }
    }

    /**
     * Append "close" menu item with standard icon
     */
    fun addCloseMenuItem(action: () -> Unit): ExpandableToolbar {
        // The fixed id 1400 also sets the order. Calling this twice adds a second item with the
        // same id, and both items then run the latest action.
        return addMenuItem(1400, R.string.cancel, R.drawable.ic_cancel) {
            action.invoke()
        }
    }

    /**
     * Add standard menu item.
     * @param actionId id of action
     * @param titleId id of action title
     * @param iconId id of action icon
     * @param showAsAction show as action flag
     * @param onClick action when clicked
     */
    fun addMenuItem(
        actionId: Int,
        @StringRes titleId: Int = 0,
        @DrawableRes iconId: Int,
        showAsAction: Int = MenuItem.SHOW_AS_ACTION_ALWAYS,
        onClick: (View) -> Unit
    ): ExpandableToolbar {
        // prepare title and icon
        val title = if (titleId == 0) "" else ResourceDimens.getString(titleId)
        val icon = IconBuilder.create(iconId)
            .withColor(IconTints.result)
            .tint(ThemeColors.resolve(toolbar.context))
            .toDrawable()
        // register in toolbar
        toolbar.menu.add(Menu.NONE, actionId, actionId, title)
                .setIcon(icon)
                .setShowAsAction(showAsAction)

        // add to associative array
        menuActions.put(actionId, onClick)
        return this@ExpandableToolbar
    }

    /**
     * Add standard menu item.
     * @param actionId id of action
     * @param titleId id of action title
     * @param iconId id of action icon
     * @param showAsAction show as action flag
     * @param listener listener to be informed about action
     */
    fun addMenuItem(
        actionId: Int,
        @StringRes titleId: Int = 0,
        @DrawableRes iconId: Int,
        listener: View.OnClickListener,
        showAsAction: Int = MenuItem.SHOW_AS_ACTION_ALWAYS
    ): ExpandableToolbar {
        return addMenuItem(actionId, titleId, iconId, showAsAction) { v ->
            listener.onClick(v)
        }
    }

    /**
     * Remove all menu items from toolbar.
     */
    fun clearMenu() {
        // Menu items and their actions are cleared together, so no stale action outlives its item.
        toolbar.menu.clear()
        menuActions.clear()
    }

    /**
     * Apply colors of current theme on toolbar.
     */
    fun applyTheme() {
        // toolbar
        setBackgroundColor(AppTheme.current.backgroundColor())
        setTitleColor(AppTheme.current.titleColor())
    }

    fun flatten() {
        // remove elevation for header
        toolbar.elevation = 0.0f
    }

    fun setVisibility(visibility: Int) {
        toolbar.visibility = visibility
    }

    // ************************************************
    // ******************** SCROLLING *****************
    // ************************************************

    /**
     * Disable scrolling for toolbar (disables auto-hiding).
     */
    fun disableScrolling(): ExpandableToolbar {
        // Flags 0 keep the collapsing toolbar fixed while content scrolls.
        setScrollFlags(0)
        return this@ExpandableToolbar
    }

    /**
     * Enable toolbar scrolling (show and hide toolbar).
     */
    fun enableScrolling(): ExpandableToolbar {
        // The toolbar scrolls away with content and re-enters on any reverse scroll, first up to
        // its collapsed height.
        setScrollFlags(
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)
        return this@ExpandableToolbar
    }

    /**
     * Internal purpose to set correct scrolling flags.
     */
    private fun setScrollFlags(flags: Int) {
        if (collapsingToolbar != null) {
            // The params are assigned back so the new scroll flags are applied. Without a
            // collapsing toolbar this does nothing.
            val params =  collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags = flags
            collapsingToolbar.layoutParams = params
        }
    }

    // ************************************************
    // ************** EXPANDABLE FEATURES *************
    // ************************************************

    /**
     * Set title color of the expanded collapsing toolbar.
     */
    fun setExpandedTitleColor(titleColor: Int): ExpandableToolbar {
        collapsingToolbar?.setExpandedTitleColor(titleColor)
        return this@ExpandableToolbar
    }

    /**
     * Clear all content from expanded panel.
     * @param animate true if to animate new layout
     */
    fun clearExpanded(animate: Boolean): ExpandableToolbar {
        prepareExpandedContainer(0, animate)
        return this@ExpandableToolbar
    }

    /**
     * Set basic info (title, icon and promo text) on the expanded container. Nothing is set
     * if the layout is not expandable.
     */
    fun setExpandedInfo(
        name: CharSequence,
        @DrawableRes iconId: Int,
        promoText: CharSequence,
        animate: Boolean
    ): ExpandableToolbar {
        // basic test if any of main view is not null
        if (!prepareExpandedContainer(R.layout.toolbar_expanded_info, animate)) {
            return this@ExpandableToolbar
        }

        // set item icon
        iconView?.also { vIcon ->
            if (iconId == 0) {
                ViewVisibility.hide(vIcon)
            } else {
                ViewVisibility.show(vIcon)
                IconBuilder.create(iconId)
                    .withColor(IconTints.action)
                    .tint(ThemeColors.resolve(toolbar.context))
                    .applyTo(vIcon)
            }
        }

        // set main title
        setTitle(name)
        // Reaching this line means prepareExpandedContainer returned true, which it does only when
        // expandedContainer is non-null.
        with (expandedContainer!!.findViewById<TextView>(R.id.text_view_title)) {
            typeface = Typeface.DEFAULT_BOLD
            text = name
        }

        // set promo text (if available)
        with (expandedContainer.findViewById<TextView>(R.id.text_view_corner_promo)) {
            // An empty promo text hides the corner label.
            if (promoText.hasText()) {
                ViewVisibility.show(this)
                Animations.fadeIn(this)
                text = promoText
            } else {
                ViewVisibility.hide(this)
            }
        }
        return this@ExpandableToolbar
    }

    val iconView: ImageView?
        get() = expandedContainer?.findViewById(R.id.image_view_icon)

    /**
     * Set provided list of images on expanded container.
     * @param uriList list of image URI's
     * @param animate true if animate change
     * @return true if expanded panel with images has been inflated
     */
    fun setExpandedImages(uriList: List<String>?, animate: Boolean): Boolean {
        // check if list of images is not empty
        if (uriList == null || uriList.isEmpty()) {
            clearExpanded(animate)
            return false
        }

        if (!prepareExpandedContainer(R.layout.toolbar_expanded_images, animate)) {
            return false
        }

        // initialize ViewPager and PageIndicator
        val viewPager = expandedContainer!!.findViewById<ViewPager>(R.id.view_pager_top)
        viewPager.adapter = ImagePagerAdapter(uriList)

        val linePageIndicator = expandedContainer.findViewById<LinePageIndicator>(R.id.line_page_indicator)
        linePageIndicator.setViewPager(viewPager, uriList.size)
        // Each new list starts from the first image.
        viewPager.currentItem = 0

        // The indicator is shown only when there is more than one image to page through.
        ViewVisibility.show(linePageIndicator, uriList.size > 1)
        return true
    }

    /**
     * Prepare expandable container with mentioned layout (if available). Method optionally
     * performs animation of expandable content.
     * @param layoutId layout that should be inflated; zero value to clear content only
     * @return true if container was prepared
     */
    private fun prepareExpandedContainer(layoutId: Int, animate: Boolean): Boolean {
        // check if layout can expand
        if (collapsingToolbar == null || expandedContainer == null) {
            // Layouts without a collapsing toolbar or expanded container end here. Every
            // expanded-panel call then does nothing and returns false.
            Logger4.w("prepareExpandedContainer(), layout not valid or not expandable")
            return false
        }

        // Existing content is always removed first, so each call replaces the previous panel. The
        // container itself stays visible.
        ContainerHelper.clear(expandedContainer, hide = false)
        var needExpand = false
        var maxExpandedHeight = 0

        // check if we need to inflate layout
        if (layoutId > 0) {
            inflater.inflate(layoutId, expandedContainer)
            maxExpandedHeight = expandedHeight
            needExpand = true
        }

        // prepare views
        Layouts.prepare(expandedContainer)

        // animate change
        if (animate) {
            ContentTransitions.run(expandedContainer, maxExpandedHeight)
        } else {
            Animations.reset(expandedContainer, maxExpandedHeight)
        }
        // The collapsing title is shown only while expanded content exists. Otherwise only the
        // plain toolbar title is visible.
        collapsingToolbar.isTitleEnabled = needExpand
        return true
    }

    /**
     * Set featured URL on toolbar.
     * @param uri URI to set
     */
    fun setFeaturedLink(uri: String?, onClick: (() -> Unit)?) {
        val vImage = expandedContainer?.findViewById<ImageButton>(R.id.image_button_featured_link)
        // findViewById gives null when the current expanded layout has no featured-link button. In
        // that case only an error is logged.
        if (vImage == null) {
            Logger4.e(null, "setFeaturedLink($uri), attempt to set Uri to invalid view")
            return
        }

        // if featured is not valid, hide button
        if (!uri.hasText()) {
            ViewVisibility.hide(vImage)
            return
        }

        // featured URL found, show button
        ViewVisibility.show(vImage)

        val icon = IconBuilder.create(R.drawable.ic_play_circle_outline)
            .withColor(IconTints.action)
            .tint(AppTheme.current.primaryColor())
            .toBitmap()

        // The border is 2 dp converted to pixels and drawn in the accent color.
        val iconWithBorder = BitmapTools.circle(icon, 2f.toPixel().toInt(), AppTheme.current.accentColor())
        vImage.setImageBitmap(iconWithBorder)
        vImage.setOnClickListener { openFeaturedLink(uri, onClick, it) }
    }

    private fun openFeaturedLink(uri: String?, onClick: (() -> Unit)?, view: View) {
        LinkOpener.openUrl(AppContext.get(), uri)
        onClick?.invoke()
    }

    /**
     * Start action mode with search panel in the toolbar.
     * @param listener listener informed about query changes and closing
     * @param initialText text pre-filled into search field
     */
    fun startSearch(listener: SearchListener, initialText: String = "") {
        toolbar.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // The search panel is always inflated in forced night mode, whatever the current
                // app mode is.
                val themedContext = themedContext(toolbar.context, true)
                val customNavView = LayoutInflater.from(ContextThemeWrapper(themedContext, R.style.Theme_Dradenia_App))
                    .inflate(R.layout.toolbar_search_panel, null)

                customNavView.findViewById<EditText>(R.id.edit_text_search).apply {
                    // The text is set before the watcher is attached, so the prefilled initialText
                    // does not fire onQueryChanged.
                    setText(initialText)
                    addTextChangedListener(object : SimpleTextWatcher {
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            listener.onQueryChanged(s.toString())
                        }
                    })
                    KeyboardHelper.show(this)
                }

                // The inflated search panel replaces the default action mode content.
                mode?.customView = customNavView
                return true
            }

            // create context with forced day/night mode
            fun themedContext(context: Context, isDark: Boolean): Context {
                val nightFlag = if (isDark) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
                // Work on a copy so the configuration of the toolbar's own context is not changed.
                val configuration = Configuration(context.resources.configuration)
                // Clear only the night bits, then set the requested one, so the other uiMode bits
                // stay as they were. For example, a normal-type day config (0x11) becomes 0x21
                // with isDark true.
                configuration.uiMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
                configuration.uiMode = configuration.uiMode or nightFlag

                return context.createConfigurationContext(configuration)
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                // Called whenever the action mode ends, whether the user closed it or the code
                // did.
                listener.onClosed()
            }

            // Returning false leaves action item clicks unhandled here.
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

            // Returning false reports that the action mode menu was not changed.
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
        })
    }

    // ************************************************
    // *********************** IFC ********************
    // ************************************************

    interface SearchListener {
        fun onQueryChanged(query: String)

        fun onClosed()
    }

}
