package common

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import o.ButtonPanel
import o.ContentBuilder
import o.ContentHolder
import o.LoadingSwitcher

/**
 * Builds the whole content of a screen (an activity): a toolbar as its action bar ([Type.BASE]),
 * the screen's layout in a container with a [LoadingSwitcher] ([ContentBuilder]) and, when
 * [setColors] is given, a panel of buttons at the bottom. [inflate] sets it as the activity's
 * content view.
 */
class ScreenBuilder(private val activity: AppCompatActivity, config: ScreenBuilder.() -> Unit = {}) {

    /** Look of the screen: BASE has a toolbar. */
    enum class Type { BASE }

    /** Container of the screen's layout. */
    enum class Container { FRAME_LAYOUT }

    /** Colours of the bottom buttons: PRIM_SEC gives the positive button the primary colour, the others the secondary. */
    enum class Colors { PRIM_SEC }

    private var type: Type? = null
    private var container = Container.FRAME_LAYOUT
    private var homeAsUp = false
    private var colors: Colors? = null

    init {
        config()
    }

    fun setType(type: Type) {
        this.type = type
    }

    fun setContainer(container: Container) {
        this.container = container
    }

    fun setDisplayHomeAsUpEnabled(enabled: Boolean) {
        homeAsUp = enabled
    }

    fun setColors(colors: Colors) {
        this.colors = colors
    }

    /** Create the screen with [layoutRes] as its layout and set it as the activity's content. */
    fun inflate(@LayoutRes layoutRes: Int): Screen {
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

        // toolbar as the action bar
        val toolbar = if (type == Type.BASE) {
            Toolbar(activity).also { root.addView(it, LinearLayout.LayoutParams(match, wrap)) }
        } else {
            null
        }

        // content
        val holder = ContentBuilder(activity) {
            style = ContentBuilder.Style.FLAT
            scrollType = when (container) {
                Container.FRAME_LAYOUT -> ContentBuilder.ScrollType.FRAME_LAYOUT
            }
            matchParent = true
        }.inflate(layoutRes)
        root.addView(holder.view, LinearLayout.LayoutParams(match, 0, 1f))

        // buttons
        val panel = colors?.let {
            ButtonPanel(activity).also { p -> root.addView(p, LinearLayout.LayoutParams(match, wrap)) }
        }

        activity.setContentView(root)
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(homeAsUp)
        }
        return Screen(holder, panel, colors)
    }

    /** The built screen. */
    class Screen internal constructor(
        private val holder: ContentHolder,
        private val panel: ButtonPanel?,
        private val colors: Colors?
    ) {

        /** The switcher of the screen's content (content, loading, message), `null` if none. */
        fun findDefaultContentView(): LoadingSwitcher? = holder.loadingSwitcher

        /** The view with [id] in the screen. */
        fun <T : View> findWithId(@IdRes id: Int): T = holder.findViewById(id)

        /** The bottom panel of buttons, `null` if the screen has none. */
        fun findPanelButtons(): ButtonPanel? = panel?.also {
            if (colors == Colors.PRIM_SEC) {
                it.setButtonColorPrimary(android.content.DialogInterface.BUTTON_POSITIVE)
                it.setButtonColorSecondary(android.content.DialogInterface.BUTTON_NEGATIVE)
                it.setButtonColorSecondary(android.content.DialogInterface.BUTTON_NEUTRAL)
            }
        }
    }
}
