/*
 * Supplies Compose round icon buttons (with click, long click or a toggled menu) and a builder
 * that inflates a view-based screen. UiGenerator keeps its configuration in private fields that
 * the setters change, either inside the setup lambda run at construction or afterwards. build
 * reads that state once: it picks a root layout from position and toolbar kind, inflates a
 * container layout into the inner container, and adds optional floating buttons from view stubs,
 * custom content and a buttons panel. Each build call inflates a fresh view tree and returns its
 * parts in a GeneratedScreen.
 */
package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Round icon button that supports both click and long click.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ItemIconButton(
    item: IconItem,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, so its settings apply outside the minimum touch size. The
    // visible circle is 40dp, and the unbounded ripple radius of 20dp is half of that.
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .size(40.dp)
            .clip(CircleShape)
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = rememberRipple(bounded = false, radius = 20.dp),
                enabled = enabled,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Lets IconItemContent read the enabled flag through LocalIconItemEnabled without it being
        // passed as a parameter.
        CompositionLocalProvider(LocalIconItemEnabled provides enabled) {
            IconItemContent(item)
        }
    }
}

/**
 * Icon button that toggles a menu with the given entries.
 */
@Composable
fun ItemIconButtonWithMenu(
    item: IconItem,
    menuItems: List<MenuEntry>,
    enabled: Boolean = true,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Held with remember, so the menu starts closed whenever this composable enters composition
    // again.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        // The trailing lambda is onClick and no long click is passed, so each tap flips the menu:
        // a second tap closes it.
        ItemIconButton(item, enabled) {
            expanded = !expanded
        }
        // On dismiss, the caller's callback runs first, then the menu is collapsed.
        ItemsMenu(menuItems, expanded) {
            onDismiss?.invoke()
            expanded = false
        }
    }
}

/**
 * Builds a screen layout from the configured position, toolbar, container and buttons panel.
 */
class UiGenerator(
    private val context: Context,
    setup: (UiGenerator.() -> Unit)? = null
) {

    private var innerPosition: Position = Position.INNER

    private var toolbarKind: Kind = Kind.DISABLED

    private var containerType: Container = Container.SCROLL_VIEW

    private var buttonsPanel: ButtonsPanel = ButtonsPanel.DISABLED

    private var fragmentContainer: Boolean = false

    private var fab: Boolean = false

    private var extendedFab: Boolean = false

    /**
     * The field initializers above run before this block, so anything the setup lambda sets
     * overrides the defaults.
     */
    init {
        setup?.invoke(this)
    }

    fun setPosition(position: Position) {
        innerPosition = position
    }

    fun setKind(kind: Kind) {
        toolbarKind = kind
    }

    fun setFragmentContainer(enabled: Boolean) {
        fragmentContainer = enabled
    }

    fun setContainer(container: Container) {
        containerType = container
    }

    fun setFab(enabled: Boolean) {
        fab = enabled
    }

    fun setButtonsPanel(panel: ButtonsPanel) {
        buttonsPanel = panel
    }

    /**
     * innerRes of 0 means no custom inner layout. A custom inner layout is rejected for
     * RECYCLER_VIEW and VIEW_PAGER containers.
     */
    fun build(innerRes: Int = 0): GeneratedScreen {
        if (containerType == Container.RECYCLER_VIEW && innerRes != 0) {
            throw IllegalArgumentException("Unable to define inner view for `RECYCLER_VIEW` container")
        }
        if (containerType == Container.VIEW_PAGER && innerRes != 0) {
            throw IllegalArgumentException("Unable to define inner view for `VIEW_PAGER` container")
        }
        val inflater = LayoutInflater.from(context)
        // For example, SCREEN_NORMAL with EXPANDABLE gives the _toolbar_ex screen layout, while
        // BASE or DISABLED gives the plain one.
        val rootRes = when (innerPosition) {
            Position.SCREEN_NORMAL -> when (toolbarKind) {
                Kind.EXPANDABLE -> R.layout.ui_generator_core_screen_normal_toolbar_ex
                else -> R.layout.ui_generator_core_screen_normal
            }
            Position.INNER -> when (toolbarKind) {
                Kind.EXPANDABLE -> R.layout.ui_generator_core_inner_toolbar_ex
                else -> R.layout.ui_generator_core_inner
            }
        }
        // Inflated without a parent, so the result is not attached anywhere until the caller
        // places it.
        val root = inflater.inflate(rootRes, null) as ViewGroup
        val innerContainer: ViewGroup = root.findViewById(R.id.linear_layout_layout_inner_container)

        // the toolbar is part of the layout, so a disabled one is only hidden
        val toolbarView = ScreenToolbar(context, root)
        // With DISABLED the toolbar view is hidden and the returned toolbar is null.
        val toolbar = if (toolbarKind == Kind.DISABLED) {
            toolbarView.setVisibility(View.GONE)
            null
        } else {
            toolbarView
        }

        val containerRes = when (containerType) {
            Container.RECYCLER_VIEW -> R.layout.ui_generator_inner_rv
            Container.SCROLL_VIEW -> R.layout.ui_generator_inner_sv
            Container.FRAME_LAYOUT -> R.layout.ui_generator_inner_fl
            Container.LINEAR_LAYOUT -> R.layout.ui_generator_inner_ll
            Container.VIEW_PAGER -> R.layout.ui_generator_inner_vp
        }
        // attachToRoot is true, so the container is added to innerContainer, and the lookup below
        // finds its inner view there.
        inflater.inflate(containerRes, innerContainer, true)
        val innerView: ViewGroup = innerContainer.findViewById(R.id.view_ui_gen_inner_view)

        val fabButton = if (fab) {
            // Inflating a ViewStub replaces it in the hierarchy, so this lookup only works on a
            // freshly inflated tree, which build always has.
            val stub: ViewStub = innerContainer.findViewById(R.id.view_stub_ui_gen_fab)
            (stub.inflate() as FloatingActionButton).also { it.setupFab() }
        } else {
            null
        }
        val extendedFabButton = if (extendedFab) {
            val stub: ViewStub = innerContainer.findViewById(R.id.view_stub_ui_gen_fab_extended)
            (stub.inflate() as ExtendedFloatingActionButton).also { it.setupFab() }
        } else {
            null
        }

        val frame: FrameLayout = innerContainer.findViewById(R.id.frame_layout_container)
        // The helper is created and set up on every build, but it is returned only when
        // fragmentContainer is true.
        val fragmentHelper = FragmentContainerHelper(root, frame.id)
        fragmentHelper.setup()
        val usedFragmentHelper = if (fragmentContainer) fragmentHelper else null

        // custom inner layout is appended to the inner view, otherwise the inner view itself is the content
        val content: View = if (innerRes != 0) {
            // inflate with a parent returns the parent itself, so the newly added view is taken as
            // the last child of innerView.
            inflater.inflate(innerRes, innerView)
            innerView.getChildAt(innerView.childCount - 1)
        } else {
            innerView
        }

        var panel: ButtonsPanelView? = null
        when (buttonsPanel) {
            ButtonsPanel.DISABLED -> {
            }
            else -> {
                // Inflated with innerContainer for layout params but not attached, then appended,
                // so the panel becomes the last child after the container.
                panel = inflater.inflate(buttonsPanel.layoutRes, innerContainer, false) as ButtonsPanelView
                innerContainer.addView(panel)
            }
        }
        // The toolbar, fragment helper, both floating buttons and the panel are null when their
        // option is off.
        return GeneratedScreen(root, content, toolbar, usedFragmentHelper, fabButton, extendedFabButton, panel)
    }

    enum class Position {
        SCREEN_NORMAL,
        INNER
    }

    enum class Container {
        RECYCLER_VIEW,
        SCROLL_VIEW,
        FRAME_LAYOUT,
        LINEAR_LAYOUT,
        VIEW_PAGER
    }

    /**
     * DISABLED carries 0 as its layout, and build never inflates that layout because the DISABLED
     * branch does nothing.
     */
    enum class ButtonsPanel(val layoutRes: Int) {
        DISABLED(0),
        RAISED(R.layout.view_panel_buttons_raised),
        FLAT(R.layout.view_panel_buttons_flat),
        PRIM_SEC(R.layout.view_panel_buttons_prim_sec)
    }

    enum class Kind {
        DISABLED,
        BASE,
        EXPANDABLE
    }
}
