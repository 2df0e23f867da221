package o

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import app.Insets as InsetsData
import app.SystemBarsColors
import com.dradenia.android.library.core.gui.activities.ActivityKeyboardImpl

/**
 * Each extension is forwarded to its own delegate, and this class holds no extension state itself.
 */
open class CoreActivity :
    BaseActivity(),
    KeyboardExtension,
    EdgeToEdgeExtension,
    SystemBarsExtension,
    ImmersiveModeExtension {

    /**
     * Handler bound to the main thread [Looper].
     */
    val handler = Handler(Looper.getMainLooper())

    /** Closes the menu opened in the screen's content ([openDrawer]): takes its fragment off. */
    fun closeMenu() {
        if (!supportFragmentManager.isStateSaved) supportFragmentManager.popBackStack()
    }

    /**
     * Internal delegates.
     */
    private val keyboardDelegate = ActivityKeyboardImpl()
    /**
     * The delegates are created with the activity but stay unusable until they are registered in
     * onCreate.
     */
    private val insetsDelegate = ActivityEdgeToEdgeImpl()
    private val systemBarsDelegate = ActivitySystemBarsImpl()
    private val immersiveDelegate = ActivityImmersiveModeImpl()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Super must run first so the activity is created before the delegates attach to it.
        super.onCreate(savedInstanceState)

        // register keyboard and edge-to-edge delegates
        registerKeyboardExtension(this)
        // Keyboard and edge-to-edge are registered before the system bars, and immersive mode is
        // registered last.
        registerEdgeToEdge(this)

        // restore current system bars colors from saved state
        val currentSystemBarsColors: SystemBarsColors? = if (AndroidVersion.isAtLeastTiramisu) {
            // On Tiramisu and later the typed lookup is used. On first creation the saved state is
            // null, so the colors are null and the delegate gets no restored value.
            savedInstanceState?.getSerializable(
                "current_system_bars_colors",
                SystemBarsColors::class.java
            )
        } else {
            // Before Tiramisu the untyped lookup is used, and the safe cast turns a value of
            // another type into null instead of throwing.
            savedInstanceState?.getSerializable(
                "current_system_bars_colors"
            ) as? SystemBarsColors
        }

        // register system bars extension
        registerSystemBarsColoring(this, currentSystemBarsColors)
        registerImmersiveMode(this)
    }

    /**
     * The key must match the one read in onCreate. A null value is stored as null and restores as
     * no colors.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // store current system bars colors
        outState.putSerializable(
            "current_system_bars_colors",
            getCurrentSystemBarsColors()
        )

        // call super
        super.onSaveInstanceState(outState)
    }

    /**
     * Return `true` when activity lifecycle is at least in started state.
     */
    val isLifecycleAtLeastStarted: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Return `true` when activity lifecycle is at least in resumed state.
     */
    val isLifecycleAtLeastResumed: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Handle user interaction with activity (e.g on touches).
     */
    override fun onUserInteraction() {
        // call super
        super.onUserInteraction()

        // notify application core about the interaction
        AppCore.get().onUserInteraction(this)
    }

    /**
     * Clear all registered system bars colors and keep default values.
     */
    override fun clearSystemBarsColors() {
        // This only forwards to the delegate, which decides what the default colors are.
        systemBarsDelegate.clear()
    }

    /**
     * Get current system bars colors.
     */
    override fun getCurrentSystemBarsColors(): SystemBarsColors? = systemBarsDelegate.getCurrent()

    /**
     * Set current system bars colors.
     */
    override fun setCurrentSystemBarsColors(value: SystemBarsColors?) {
        systemBarsDelegate.setCurrent(value)
    }

    /**
     * Get default (original) system bars colors.
     */
    override val defaultSystemBarsColors: SystemBarsColors?
        get() = systemBarsDelegate.getDefault()

    /**
     * Current insets captured for this activity.
     */
    override val insets: ObservableState<InsetsData>
        get() = insetsDelegate.insets()

    /**
     * List of views that change padding at the bottom when the `onInsetsChanged()`
     * method is called.
     */
    override val viewsForBottomInsets: Array<View>
        get() = insetsDelegate.bottomInsetViews()

    /**
     * List of views that change padding at the top when the `onInsetsChanged()`
     * method is called.
     */
    override val viewsForTopInsets: Array<View>
        get() = insetsDelegate.topInsetViews()

    /**
     * Informs if the layout is extended into the display cutout.
     */
    override fun hasLayoutInDisplayCutout(): Boolean = insetsDelegate.hasLayoutInDisplayCutout()

    /**
     * Informs if the screen is drawn edge-to-edge.
     */
    override val isEdgeToEdge: Boolean
        get() = insetsDelegate.isEdgeToEdge()

    /**
     * Informs if the screen is currently in immersive mode.
     */
    override val isImmersiveMode: Boolean
        get() = immersiveDelegate.isImmersiveMode()

    /**
     * Informs if the keyboard is visible.
     */
    override val isKeyboardVisible: Boolean
        get() = keyboardDelegate.isKeyboardVisible()

    /**
     * Handle received insets.
     */
    override fun onInsetsChanged(
        union: InsetsData
    ) {
        // Only the union of the insets is passed on, and the delegate applies padding to the top
        // and bottom view lists.
        insetsDelegate.onInsetsChanged(union)
    }

    override fun onKeyboardVisibilityChanged(
        opened: Boolean
    ) {
        keyboardDelegate.onKeyboardVisibilityChanged(opened)
    }

    /**
     * Refresh current system bars colors.
     */
    override fun refreshSystemBarsColors() {
        systemBarsDelegate.refresh()
    }

    /**
     * Register edge-to-edge handling for this activity.
     */
    override fun registerEdgeToEdge(
        edc: CoreActivity
    ) {
        // The activity is passed in rather than using this, but onCreate always passes this.
        insetsDelegate.register(edc)
    }

    /**
     * Register immersive mode delegate.
     */
    override fun registerImmersiveMode(
        iac: CoreActivity
    ) {
        immersiveDelegate.register(iac)
    }

    /**
     * Register this keyboard extension in activity.
     */
    override fun registerKeyboardExtension(
        keyboardExtensionCompatActivity: CoreActivity
    ) {
        // Called from onCreate after super, before any other delegate is registered.
        keyboardDelegate.register(keyboardExtensionCompatActivity)
    }

    /**
     * Register [SystemBarsExtension] for this activity.
     */
    override fun registerSystemBarsColoring(
        activity: CoreActivity,
        currentSystemBarsColors: SystemBarsColors?
    ) {
        // The colors restored from saved state are handed over at registration, so the delegate
        // starts with them.
        systemBarsDelegate.register(
            activity = activity,
            currentSystemBarsColors = currentSystemBarsColors
        )
    }

    /**
     * Update/set new current system bars colors.
     */
    override fun updateSystemBarsColors(version: SystemBarsColors) {
        systemBarsDelegate.update(version)
    }
}
