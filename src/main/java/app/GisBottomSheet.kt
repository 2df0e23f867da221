/*
 * Manages the map screen's bottom sheet, which shows either geometry-adding content or a layer
 * picker depending on the requested SheetState. applySize builds the shared views on first use,
 * runs state-specific checks and content setup in handleSizeChange, and only then records the new
 * state and shows or hides the sheet. Scroll positions are saved per state under keys from the
 * companion object and restored shortly after content is shown. A behavior callback swaps the
 * ViewSwitcher between the peek child and the expanded child as the sheet moves, and it notifies
 * the activity of every change.
 */
package app
import o.ResourceUtils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import com.dradenia.locus.core.R as CoreRes
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.google.android.material.bottomsheet.BottomSheetBehavior
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.LayerListQuickFragment as LayersDrawer

class GisBottomSheet(
    val activity: MainActivityGis,
    private val container: ViewGroup
) : BottomSheetBase(activity, container) {

    /**
     * Child 0 holds the peek row and child 1 the expanded content; the callback in init reads this
     * view, so applySize has to run before the sheet changes state.
     */
    private lateinit var switcher: ViewSwitcher
    private lateinit var scrollView: HorizontalScrollView
    lateinit var peekContent: FrameLayout
        private set
    lateinit var expandContent: LinearLayout
        private set
    /**
     * Stays null until a state passes handleSizeChange; DEFAULT counts as a real value, so it is
     * not the same as null.
     */
    private var state: SheetState? = null
    var isLocked = false


    fun applySize(sheetState: SheetState, invalid:Boolean = false) {
        // The views are inflated only once; later calls reuse the lookups stored in the lateinit
        // fields.
        if (state == null && !::switcher.isInitialized) {
            View.inflate(activity, R.layout.gis_bottom_sheet_common, contentRoot())
            switcher = contentRoot().findViewById(R.id.view_switcher_bottom)
            switcher.setDefaultAnimations()
            switcher.displayedChild = 0

            scrollView = contentRoot().findViewById(R.id.horizontal_scroll_view_container)
            peekContent = scrollView.findViewById(R.id.peek_content)
            expandContent = contentRoot().findViewById(R.id.expand_content)
        }

        // A repeat of the same state does nothing unless invalid forces a rebuild, which is how
        // refresh redraws the content.
        if (state != sheetState || invalid) {
            // When the checks fail, for example ADD_PICK_LAYER with no active project, the state
            // and the sheet stay as they were and only a dialog appears.
            if (handleSizeChange(sheetState)) {
                // This runs after the new content is shown but before the 50 ms restore posted by
                // handleSizeChange, so the outgoing state's position is stored first.
                saveState(sheetState)
                when (sheetState) {
                    SheetState.DEFAULT -> {
                        activity.clearSystemBarsColors()
                        hide()
                    }
                    else -> {
                        // Non-default states tint the navigation bar with the surface color so it
                        // blends with the sheet, with light icons chosen from the theme.
                        activity.updateSystemBarsColors(
                            activity.defaultSystemBarsColors.copy(
                                navigationBarColor =
                                ResourceUtils.getColor(CoreRes.color.color_surface),
                                isNavigationBarColorLight = !ThemeUtils.isDarkTheme(),
                                isNavigationBarContrastEnforced = false
                            )
                        )

                        showCollapsed()
                    }
                }
            }
        }
    }
    init {
        peekHeightTransparentOffset = ResourceUtils.getDimensionPx(R.dimen.peek_content_min_h)
        setSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logSettings, null), "onStateChanged($bottomSheet, $newState)")
                }

                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Expanding with no rows in expandContent would show an empty panel, so
                        // the sheet falls back to its collapsed form.
                        if (expandContent.childCount > 0) {
                            if (switcher.displayedChild != 1) {
                                switcher.displayedChild = 1
                            }
                        } else {
                            showCollapsed()
                        }
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        if (switcher.displayedChild != 0) {
                            switcher.displayedChild = 0
                        }
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Hiding always returns to the peek child and clears the data-layer
                        // selection, so the next show starts from a fresh selection.
                        switcher.displayedChild = 0
                        activity.dataLayerSelection().reset()
                    }
                }

                // Every state change, and every slide step below, notifies the activity, so that
                // handler runs many times during a drag.
                activity.onBottomSheetChanged()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                activity.onBottomSheetChanged()
            }
        })
    }


    val pageContainer get() = container

    fun refresh() {
        // Does nothing until some state has been applied once.
        state?.let { applySize(it, true) }
    }

    private fun saveState(sheetState: SheetState) {
        restoreState(state)
        state = sheetState
    }

    /**
     * Returns false only from the ADD_PICK_LAYER checks, after showing a dialog that offers a way
     * to fix the problem; DEFAULT and ADD_GEOMETRY always return true.
     */
    private fun handleSizeChange(sheetState: SheetState): Boolean {
        when (sheetState) {
            SheetState.DEFAULT -> {}

            SheetState.ADD_GEOMETRY -> {
                AddGeometryContent(activity, this)
                    .show()

                // restore saved scroll position with a short delay
                MainHandler.postDelayed(50L) {
                    // No restore happens when there is no active project or no current layer,
                    // because the key is then null.
                    addGeometryKey(activity)
                        ?.let { ScrollState(it).restore(scrollView) }
                }
            }

            SheetState.ADD_PICK_LAYER -> {
                val project = GpProjectSingle.instance()
                    .activeProject()
                if (project == null) {
                    ConfirmDialog.Builder(activity, true)
                        .setMessage(R.string.no_project_active)
                        .setPositiveButton(R.string.projects) { _, _, _ ->
                            ProjectsScreen
                                .open(activity)
                            true
                        }
                        .setNegativeButton(R.string.cancel, ConfirmDialog.DISMISS)
                        .show()
                    return false
                }

                val hasLayersInProject = project.items()
                    .any { it is DataLayer }
                if (!hasLayersInProject) {
                    ConfirmDialog.Builder(activity, true)
                        .setMessage(R.string.no_layers_in_project)
                        .setPositiveButton(R.string.new_data_layer) { _, _, _ ->
                            DataLayerCreator
                                .start(activity, GpProjectSingle.instance().activeProject()!!)
                            true
                        }
                        .setNegativeButton(R.string.cancel, ConfirmDialog.DISMISS)
                        .show()
                    return false
                }

                // When this resource flag is true, inactive or read-only layers are still listed,
                // so the editable-layer check below is skipped.
                val blockPresentation =
                    ResourceUtils.getBool(R.bool.param_show_disabled_and_non_editable_data_layers)
                if (!blockPresentation) {
                    val hasEditableDataLayer = project.items()
                        .any {
                            it is DataLayer &&
                                    it.isActive() &&
                                    it.isEditable()
                        }
                    if (!hasEditableDataLayer) {
                        ConfirmDialog.Builder(activity, true)
                            .setMessage(R.string.no_active_and_editable_layers_message)
                            .setPositiveButton(R.string.layers) { _, _, _ ->
                                Screens.main().openDrawer(
                                    LayersDrawer::class.java,
                                    Bundles.of("proj_id" to project.id()),
                                    false
                                )
                                true
                            }
                            .setNegativeButton(R.string.cancel, ConfirmDialog.DISMISS)
                            .show()
                        return false
                    }
                }

                PickLayerContent(activity, this)
                    .show(project)

                // restore saved scroll position with a short delay
                MainHandler.postDelayed(50L) {
                    // The key uses the project id captured here, so the position restored belongs
                    // to the project whose layers were just shown.
                    ScrollState(pickLayerKey(context(), project.id()))
                        .restore(scrollView)
                }
            }
        }

        return true
    }

    // saves the scroll position of the content shown for the given state
    private fun restoreState(sheetState: SheetState?) {
        // States other than these two, including DEFAULT and null, keep no scroll position.
        if (sheetState == SheetState.ADD_GEOMETRY) {
            addGeometryKey(activity)
                ?.let { ScrollState(it).save(scrollView) }
        } else if (sheetState == SheetState.ADD_PICK_LAYER) {
            val projectId = GpProjectSingle.instance()
                .activeProject()
                ?.id()
            if (projectId == null) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logSettings, null), "Save scroll state failed in state $state, $projectId")
                }
                return
            }

            if (sheetState == SheetState.ADD_PICK_LAYER) {
                ScrollState(pickLayerKey(context(), projectId))
                    .save(scrollView)
            }
        }
    }

    /**
     * Only the layer picker is closed here: in ADD_PICK_LAYER the activity is asked for DEFAULT
     * and true is returned, while ADD_GEOMETRY and DEFAULT return false.
     */
    fun collapseIfAdded(): Boolean {
        when (activity.bottomSheetState()) {
            SheetState.ADD_PICK_LAYER -> {
                activity.setBottomSheetState(SheetState.DEFAULT)
                return true
            }

            else -> {}
        }

        return false
    }

    override fun onApplyInsets(windowInsets: SystemInsets) {
        // Left, right and bottom insets become padding while the top padding is kept, because the
        // sheet sits at the bottom edge.
        val view = contentRoot() as View
        view.setPadding(
            windowInsets.left(),
            view.paddingTop,
            windowInsets.right(),
            windowInsets.bottom()
        )
    }

    companion object {

        /**
         * The orientation value keeps portrait and landscape positions apart, e.g. project 7 in
         * portrait gives "ss_btm_sht_pick_layer/7/1".
         */
        private fun pickLayerKey(context: Context, projectId: Long): String {
            return "ss_btm_sht_pick_layer/${projectId}/${context.resources.configuration.orientation}"
        }

        private fun addGeometryKey(gis: MainActivityGis): String? {
            // Returns null when no project is active or no layer is selected, and both callers
            // then skip the save or restore.
            val projectId = GpProjectSingle.instance().activeProject()?.id() ?: return null
            val dataLayerId = gis
                .dataLayerSelection()
                .current()
                ?.layerId()

            return if (dataLayerId == null) null
            else "ss_btm_sht_add_geom/${projectId}/${dataLayerId}/${ScreenSize.current()}"
        }
    }

    /**
     * init runs after the horizontal orientation is set, so it can change it; the row is returned
     * without being added to peekContent.
     */
    inline fun inflateRow(init: LinearLayout.() -> Unit): LinearLayout {
        val linearLayout = LinearLayout(peekContent.context).apply {
            orientation = LinearLayout.HORIZONTAL

            init()
        }
        InsetHelper.attach(
            this,
            linearLayout
        )

        return linearLayout
    }
}
