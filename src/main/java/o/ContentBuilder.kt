package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds the content of a screen: an optional toolbar on top and below it a container (plain
 * frame, scroll view or list) laid in a frame together with a [LoadingSwitcher]. The [config]
 * block sets the parameters; one of the build methods then creates the [ContentHolder].
 */
class ContentBuilder(val context: Context, config: ContentBuilder.() -> Unit = {}) {

    /** Look of the content: BASE has a toolbar, FLAT and RAISED have none. */
    enum class Style { BASE, FLAT, RAISED }

    /** Same looks as [Style], as named by some screens. */
    enum class LayoutStyle { BASE, FLAT, RAISED }

    /** Width class of a fullscreen content. */
    enum class ScreenSize { SCREEN_NORMAL, SCREEN_WIDE }

    /** Container that holds the content. */
    enum class ScrollType { FRAME_LAYOUT, SCROLL_VIEW, RECYCLER_VIEW }

    /** Parts of the content as named by some screens: BASE is the look with a toolbar, the others a container type. */
    enum class Mode { BASE }
    enum class Type { BASE, RECYCLER_VIEW }
    enum class ContainerType { BASE, FRAME_LAYOUT }
    enum class ContentType { SCROLL_VIEW }
    enum class Layout { BASE, FRAME_LAYOUT }
    enum class Decoration { BASE }

    /** Place of the content: a wide screen of its own, or inside another screen. */
    enum class ScreenMode { SCREEN_WIDE, INNER }

    /** Look of the content (see [Style]). */
    @set:JvmName("styleSet")
    var style: Style = Style.FLAT

    /** Width class, used by fullscreen dialogs. */
    var screenSize: ScreenSize = ScreenSize.SCREEN_NORMAL

    /** Container type of the content. */
    @set:JvmName("scrollTypeSet")
    var scrollType: ScrollType = ScrollType.SCROLL_VIEW

    /** Whether the content scrolls; false puts it in a plain frame ([ScrollType.FRAME_LAYOUT]). */
    var isScrollable: Boolean
        get() = scrollType != ScrollType.FRAME_LAYOUT
        set(value) {
            if (!value) {
                scrollType = ScrollType.FRAME_LAYOUT
            } else if (scrollType == ScrollType.FRAME_LAYOUT) {
                scrollType = ScrollType.SCROLL_VIEW
            }
        }

    /** Whether the content may be left without choosing an action. */
    @set:JvmName("cancelableSet")
    var isCancelable: Boolean = false

    /** Whether the container gets the standard padding around its content. */
    var isPaddingEnabled: Boolean = false

    /** Whether the content fills the whole space of its parent. */
    var matchParent: Boolean = false

    /** Whether a toolbar is shown even in styles that have none. */
    var hasToolbar: Boolean = false

    /** Same as [hasToolbar]. */
    var showToolbar: Boolean
        get() = hasToolbar
        set(value) {
            hasToolbar = value
        }

    /** Last [Type] set; BASE gives the toolbar look, RECYCLER_VIEW the list container. */
    @set:JvmName("typeSet")
    var type: Type = Type.BASE
        set(value) {
            field = value
            applyPart(value.name)
        }

    private var fillWidth = true
    private var searchHeader = false
    private var fillHeight = false

    init {
        config()
    }

    // BASE means the look with a toolbar, any other name the container of that name
    private fun applyPart(name: String) {
        if (name == "BASE") {
            style = Style.BASE
        } else {
            scrollType = ScrollType.valueOf(name)
        }
    }

    fun setMode(mode: Mode) = applyPart(mode.name)

    fun setType(type: Type) {
        this.type = type
    }

    fun setContainerType(containerType: ContainerType) = applyPart(containerType.name)

    fun setContentType(contentType: ContentType) = applyPart(contentType.name)

    fun setLayout(layout: Layout) = applyPart(layout.name)

    fun layout(layout: Layout) = applyPart(layout.name)

    /** Gives the content a header with its title, in which it can search ([SearchBar]). */
    fun decoration(decoration: Decoration) {
        searchHeader = decoration == Decoration.BASE
    }

    fun setStyle(style: Style) {
        this.style = style
    }

    fun screenMode(mode: ScreenMode) {
        // content inside another screen takes that screen's width as it is
        screenSize = if (mode == ScreenMode.SCREEN_WIDE) ScreenSize.SCREEN_WIDE else ScreenSize.SCREEN_NORMAL
    }

    fun setFillParent(fill: Boolean) {
        matchParent = fill
    }

    fun fullWidth(fill: Boolean) = setFillWidth(fill)

    fun setScrollType(type: ScrollType) {
        scrollType = type
    }

    fun scrollType(type: ScrollType) {
        scrollType = type
    }

    fun setLayoutStyle(layoutStyle: LayoutStyle) {
        style = Style.valueOf(layoutStyle.name)
    }

    fun layoutStyle(layoutStyle: LayoutStyle) = setLayoutStyle(layoutStyle)

    fun setCancelable(cancelable: Boolean) {
        isCancelable = cancelable
    }

    fun setFillWidth(fill: Boolean) {
        fillWidth = fill
    }

    fun setFullWidth(fill: Boolean) = setFillWidth(fill)

    /** Keeps the content narrow: off the far edges of a wide screen. */
    fun setUseNarrowContainer(narrow: Boolean) {
        screenSize = if (narrow) ScreenSize.SCREEN_WIDE else ScreenSize.SCREEN_NORMAL
    }

    fun setFillHeight(fill: Boolean) {
        fillHeight = fill
    }

    /** Creates the content with an empty container. */
    fun build(): ContentHolder = create(0)

    /** Creates the content with the [layoutRes] layout inflated into the container. */
    fun build(@LayoutRes layoutRes: Int): ContentHolder = create(layoutRes)

    fun inflate(@LayoutRes layoutRes: Int): ContentHolder = create(layoutRes)

    fun setLayout(@LayoutRes layoutRes: Int): ContentHolder = create(layoutRes)

    fun layout(@LayoutRes layoutRes: Int): ContentHolder = create(layoutRes)

    fun generateDefault(): ContentHolder = create(0)

    fun createHolder(): ContentHolder = create(0)

    private fun create(@LayoutRes layoutRes: Int): ContentHolder {
        val density = context.resources.displayMetrics.density
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT

        // root with optional toolbar on top
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                    if (matchParent || fillWidth) match else wrap,
                    if (matchParent || fillHeight) match else wrap)
        }
        if (style == Style.RAISED) {
            root.elevation = 4 * density
        }
        val toolbar = if (style == Style.BASE || hasToolbar) {
            ContentToolbar(context).also {
                root.addView(it, LinearLayout.LayoutParams(match, wrap))
            }
        } else {
            null
        }

        val searchBar = if (searchHeader) {
            SearchBar(context).also {
                root.addView(it, LinearLayout.LayoutParams(match, wrap))
            }
        } else {
            null
        }

        // container by its type
        val container: ViewGroup = when (scrollType) {
            ScrollType.FRAME_LAYOUT -> FrameLayout(context)
            ScrollType.SCROLL_VIEW -> ScrollView(context).apply { isFillViewport = true }
            ScrollType.RECYCLER_VIEW -> RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
            }
        }
        container.id = View.generateViewId()
        if (isPaddingEnabled) {
            val pad = (16 * density).toInt()
            container.setPadding(pad, pad, pad, pad)
            container.clipToPadding = false
        }
        if (screenSize == ScreenSize.SCREEN_WIDE) {
            // wide screens keep the content off the far edges
            val side = context.resources.displayMetrics.widthPixels / 8
            container.setPadding(container.paddingLeft + side, container.paddingTop,
                    container.paddingRight + side, container.paddingBottom)
        }

        // optional inflated layout
        val layout = if (layoutRes != 0 && container !is RecyclerView) {
            LayoutInflater.from(context).inflate(layoutRes, container, false).also {
                container.addView(it)
            }
        } else {
            null
        }

        // frame holding the container and the loading switcher panels (floating buttons go in it)
        val frame = FrameLayout(context)
        frame.id = com.dradenia.locus.core.R.id.frame_layout_container
        frame.addView(container, FrameLayout.LayoutParams(match,
                if (matchParent || fillHeight || scrollType == ScrollType.RECYCLER_VIEW) match else wrap))
        root.addView(frame, LinearLayout.LayoutParams(match,
                if (matchParent || fillHeight) 0 else wrap, if (matchParent || fillHeight) 1f else 0f))
        // the switcher's states lie over the container in the frame
        android.view.LayoutInflater.from(context)
                .inflate(com.dradenia.locus.core.R.layout.view_loading_switcher, frame, true)
        val switcher = LoadingSwitcher(frame, container.id)

        return ContentHolder(root, toolbar, frame, container, layout, switcher).also {
            it.searchBar = searchBar
            // a raised content has its buttons in a row below it
            if (style == Style.RAISED) {
                it.dialog = ContentHolder.Buttons(LinearLayout(context).apply {
                    gravity = android.view.Gravity.END
                    root.addView(this, LinearLayout.LayoutParams(match, wrap))
                })
            }
        }
    }
}
