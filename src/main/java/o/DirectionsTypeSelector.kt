package o

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.Logger4

/**
 * Shows the routing types of the current ComputeSource as buttons in one or two rows. The FAB
 * reports the source and the selected type to the listener.
 */
class DirectionsTypeSelector(

        /** Parent view. */
        view: View,

        /** Currently selected type. */
        forcedType: Int,

        /** Listener for user actions. */
        private val listener: SelectionListener

): View.OnClickListener  {

    /**
     * Interface to catch user selections.
     */
    interface SelectionListener {

        /**
         * Called when user selects the routing source.
         * @param source selected computing source
         * @param type selected routing type
         */
        fun onSelected(source: ComputeSource, type: Int)
    }

    /** Container view. */
    private val container: ViewGroup = view.findViewById(R.id.directions_view_main)

    /** First layout row. */
    private val row1: LinearLayout = container.findViewById(R.id.linear_layout_types_1)

    /** Second layout row. */
    private val row2: LinearLayout = container.findViewById(R.id.linear_layout_types_2)

    /** Settings icon button. */
    private val settingsIcon: ImageButton = container.findViewById(R.id.image_button_nav_settings)

    /** Settings button. */
    private val settingsButton: Button = container.findViewById(R.id.button_parameters)

    /** FAB navigation button. */
    private val fab: FloatingActionButton = container.findViewById(R.id.fab_start_navigation)

    /** Text view for displaying attribution info. */
    private val attribution: TextView? = view.findViewById(R.id.text_view_attribution)

    /** Forced source type, negative value uses the default one. */
    private var defaultIndex: Int = -1

    /** Selected computing source. */
    var source: ComputeSource? = null
        private set

    /** Defines if we should display custom type as first type. */
    private var customTypeFirst = false

    /** Last selected routing profile type. */
    var selectedType: Int = forcedType
        private set

    /** Icon of the FAB button, `0` hides the button. */
    var iconRes = R.drawable.ic_directions

    /** Internal boolean that determines if to display settings button */
    var settingsVisible = false

    init {

        // get last used type, if available
        if (selectedType == Int.MIN_VALUE) {
            // forcedType Int.MIN_VALUE means restore the last stored selection, or 3 if none was
            // stored.
            val v = AppSettings.get().getInt("KEY_I_DIRECTIONS_LAST_SELECTION", 3)
            selectedType = v
        }

        // prepare FAB listener
        fab.setOnClickListener { listener.onSelected(source!!, selectedType) }
    }

    override fun onClick(v: View) {
        // Only buttons built in createButton register this listener, so the cast holds for them;
        // any other view would throw.
        val view = v as StyledButton

        // The tag holds the type id set in createButton.
        if (view.tag == null) {
            // button don't contain tag, return and log error
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onClick($view), view without TAG??")
            }
            return
        }

        // get view type
        val type = ParseUtils.parseInt(view.tag)

        // change background and foreground for all buttons
        for (btn in allButtons()) {
            if (btn == v) {
                FontResolver.applySelected(v, CompositeList.instance.selectedState())
            } else {
                FontResolver.applyDefault(btn)
            }
        }

        // remember latest settings
        selectedType = type
        // Persisted so that a later instance created with Int.MIN_VALUE restores it.
        AppSettings.get().setValue("KEY_I_DIRECTIONS_LAST_SELECTION", type)

        // refresh navigation buttons
        updateSettingsButton(source)

        // update attribution
        updateAttribution()

        // source has to be ready at this point
        source!!
    }

    /**
     * Replaces the source and its callback on each call. A negative defaultIndex falls back to the
     * default type from routing settings.
     */
    fun load(listener: ((ComputeSource?) -> Unit)?) {

        // detect last source
        val type = defaultIndex.takeIf { it >= 0 }
                ?: AppHolder.instance.routingSettings().defaultType

        // load and parse given source
        source = AppContext3.getInstance().computeSources.create(type)

        // clean old views
        FabHelper.setVisible(row1, false)
        FabHelper.setVisible(row2, false)

        // hide FAB until the source is loaded
        fab.disable()

        // initialize source
        source!!.setCallback(object : ComputeSource.Callback {
            override fun onSourceLoaded() {
                // An iconRes of 0 keeps the FAB disabled even after a successful load.
                if (iconRes != 0) {
                    fab.enable()
                    fab.setImageResource(iconRes)
                } else {
                    fab.disable()
                }

                // Reselects the previously chosen type if the new source offers it, otherwise the
                // first button.
                setSelection(selectedType)
                updateAttribution()
                listener?.invoke(source)
            }

            override fun onSourceError(reason: CharSequence) {
                showError(reason)
                updateAttribution()
                // The listener receives null when the source fails to load.
                listener?.invoke(null)
            }
        })
    }

    fun clear() {
        // load must run again before onClick or the FAB are used, as both read source with !!.
        source = null
    }

    /**
     * Set internal proper layout view's components.
     *
     * @param type default preferred routing that is used for first calculation
     */
    private fun setSelection(type: Int) {
        // check if routing source is set
        if (source == null) {
            // routing source is null, show error
            val reason = ResourceUtils.get(R.string.process_unsuccessful)
            showError(reason)
            return
        }

        // initialize layout
        var buttons = collectTypeIds()
        if (buttons.isEmpty()) {
            // definitions cannot be loaded
            val reason = ResourceUtils.get(R.string.routing_service_set_incorrectly_X, "load of types")
            showError(reason)
            return
        }

        // prepare custom types for usage
        if (customTypeFirst) {
            // Custom type id 100 goes first; updateSettingsButton hides the settings for it.
            val tmpTypes = IntArray(buttons.size + 1)
            tmpTypes[0] = 100
            System.arraycopy(buttons, 0, tmpTypes, 1, buttons.size)
            buttons = tmpTypes
        }

        // define defaultButton that will be selected
        var defaultButton: StyledButton? = null
        var parent: LinearLayout

        // create buttons
        for ((index, i) in buttons.withIndex()) {

            // check row/parent
            parent = row1
            // More than four buttons are split between rows: with 5, indexes 0-1 go to row1 and
            // 2-4 to row2. Four or fewer all stay in row1.
            if (buttons.size > 4 && index >= buttons.size / 2) {
                parent = row2
            }

            // create new button
            val button = createButton(i, parent)

            // The first button is the fallback; a button matching type overrides it.
            if (defaultButton == null) {
                defaultButton = button
            }

            if (i == type) {
                defaultButton = button
            }
        }

        // align layout views
        // 'row1' is always visible, 'row2' on situation if is necessary
        if (row2.childCount > 0) {
            row2.enable()
        } else {
            row2.disable()
        }

        // perform click on button
        if (defaultButton != null) {
            // performClick runs onClick, which highlights the button, stores the type and
            // refreshes the settings and attribution.
            defaultButton.performClick()
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "setButtonsVisibility($source, $type), unable to choose correct button for selection")
            }
        }
    }

    /**
     * Prepare list of all available routing types and returns it as
     * array.
     *
     * @return array of all supported routing types
     */
    private fun collectTypeIds(): IntArray {
        // get ids of all types
        val buttons = source!!.types.map { it.id }.toIntArray()

        if (buttons.isNotEmpty()) {
            // sort them by defined order
            val buttons2 = buttons.toTypedArray()
            buttons2.sortWith(java.util.Comparator { o1, o2 ->
                val orderFirst = ExtraData.instance.order.indexOf(o1)
                val orderSecond = ExtraData.instance.order.indexOf(o2)
                orderFirst.compareTo(orderSecond)
            })
            // Writes the sorted ids back into the same array that is returned.
            System.arraycopy(buttons2.toIntArray(), 0, buttons, 0, buttons2.size)
        }

        return buttons
    }

    /**
     * Create new button for given routing type.
     * @param type routing type
     * @param parent parent linear layout
     * @return created button
     */
    private fun createButton(type: Int, parent: LinearLayout): StyledButton {
        val resId = R.layout.styled_grid_button_view
        // Inflated without a root, so addView gives it default LinearLayout.LayoutParams, which
        // the cast below relies on.
        val button = View.inflate(parent.context, resId, null) as StyledButton

        // setup button parameters
        val tmpType = source!!.typeAt(type)
        button.setTitle(tmpType.title)
        button.setImageRes(tmpType.imageRes)
        button.setOnClickListener(this)
        button.tag = type

        // add created view to parent
        parent.addView(button)

        // update sizes
        (button.layoutParams as LinearLayout.LayoutParams).apply {
            // Zero width with weight 1 shares the row width equally between its buttons.
            width = 0
            height = LinearLayout.LayoutParams.MATCH_PARENT
            weight = 1.0f
            button.layoutParams = this
        }

        return button
    }

    /**
     * Get a list of all available buttons in the selector.
     */
    private fun allButtons(): List<StyledButton> {
        val result = mutableListOf<StyledButton>()
        for (i in 0 until row1.childCount) {
            row1.getChildAt(i).let { v ->
                if (v is StyledButton) {
                    result.add(v)
                }
            }
        }
        for (i in 0 until row2.childCount) {
            row2.getChildAt(i).let { v ->
                if (v is StyledButton) {
                    result.add(v)
                }
            }
        }
        return result
    }

    /**
     * Helper method to display error from routing source.
     * @param reason reason for error
     */
    private fun showError(reason: CharSequence?) {
        // Created only to carry a stack trace into the warning.
        val e = Exception()
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(e, LogFormatter.format(logger, null), "displayProblemWithService($reason)")
        }

        // check incoming reason
        val text = (if (StringUtils.isBlank(reason)) null else reason)
                ?: ResourceUtils.get(R.string.unknown_problem)

        // create TextView with error message
        val error = FontResolver.create(row1.context, text)

        // hide other views
        FabHelper.setVisible(row1, false)
        FabHelper.setVisible(row2, false)

        // add created TextView to internal parent
        row1.addView(error)

        // hide FAB button
        fab.disable()
    }

    private fun updateSettingsButton(source: ComputeSource?) {
        // Settings are offered only when enabled, when a source exists and when the custom type
        // 100 is not selected.
        if (settingsVisible && source != null && selectedType != 100) {
            // setup click action
            settingsIcon.setOnClickListener { source.select(Composite.current() as RouteHandler) }
            settingsIcon.enable()

            // update text of button
            var text = ""
            if (!Validate.isNotEmpty("")) {
                text = ResourceUtils.get(R.string.settings)
            }
            settingsButton.text = text
            settingsButton.setOnClickListener { source.select(Composite.current() as RouteHandler) }
            settingsButton.enable()
        } else {
            settingsIcon.disable()
            settingsButton.disable()
        }
    }

    /**
     * Shown only for a non-blank attribution and an existing text view; otherwise the view is
     * disabled.
     */
    fun updateAttribution() {
        // load attribution text
        val text = (source?.info?.let {
            it.attributionInfo?.let {
                it.attribution
            }
        })?.takeIf { it.isNotBlank() && attribution != null }

        text?.let {
            attribution?.let { tv ->
                TextViewUtils.setText(tv, it)
                tv.enable()
            }
        } ?: run {
            attribution?.disable()
        }
    }
}
