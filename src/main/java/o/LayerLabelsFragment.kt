package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.gis.R
import kotlin.math.max

/**
 * Fragment with all configurations with display of labels
 * on map.
 */
class LayerLabelsFragment : BaseFragment(),
    SeekBarController.OnValueChangedListener,
    SubheaderHolder.Listener {

    private lateinit var contentLayout: LinearLayout

    private lateinit var panel: PanelController
    private lateinit var labelSpinner: Spinner
    private lateinit var textSizePicker: SeekBarController
    private lateinit var textColorHolder: SubheaderHolder

    private lateinit var outlineCheckBox: CheckBox
    private lateinit var outlineHolder: SubheaderHolder

    private lateinit var backgroundCheckBox: CheckBox
    private lateinit var backgroundHolder: SubheaderHolder

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init views
        initViews()

        // abort if spinner is not ready
        if (!::labelSpinner.isInitialized) {
            return
        }

        // update panel visibilities
        updatePanelVisibility()
    }

    /**
     * Init Fragment views with usage of custom support widgets.
     */
    private fun initViews() {
        // assign content layout
        val layout = requireView().findViewById<LinearLayout>(R.id.linear_layout_content)
        contentLayout = layout

        // setup common panel
        panel = PanelController(contentLayout).apply {
            setTitle(R.string.attr_display_labels)
            setupDefaults()
            setOnCheckedChangeListener { _, isChecked ->
                onLabelSpinnerToggled(isChecked)
            }
        }

        // init controllers
        labelSpinner = layout.findViewById(R.id.spinner_label_on_map)
        textSizePicker = SeekBarController(
            layout.findViewById(R.id.panel_less_more_picker_text_size),
            Strings.get(R.string.text_size)
        ).apply {
            // Text size runs from 8 to 30 in steps of 1 and is reported as whole numbers. It
            // starts at the stored size.
            setRange(
                8.0, 30.0, 1.0,
                appSettings().mapConfig().labels.textSize,
                SeekBarController.ValueType.INTEGER
            )
        }
        textSizePicker.setListener(this@LayerLabelsFragment)
        textColorHolder = SubheaderHolder(
            layout.findViewById<View>(R.id.panel_color_picker_text_color),
            Strings.get(com.dradenia.locus.core.R.string.text_color),
            appSettings().mapConfig().labels.textColor
        ).apply {
            setListener(this@LayerLabelsFragment)
        }
        layout.findViewById<LinearLayout>(R.id.linear_layout_draw_outline).apply {
            val checkBox = findViewById<CheckBox>(R.id.check_box_draw_outline)
            // The holder is passed as a lambda because outlineHolder is only assigned further
            // down; the lambda reads it when the listener fires, after it exists.
            setupCheckBox(checkBox,  { outlineHolder }, { value ->
                appSettings().mapConfig().labels.setDrawOutline(value)
            })
            outlineCheckBox = checkBox
            outlineHolder = SubheaderHolder(this, null,
                appSettings().mapConfig().labels.outlineColor).apply {
                setListener(this@LayerLabelsFragment)
            }
        }
        layout.findViewById<LinearLayout>(R.id.linear_layout_draw_background).apply {
            val checkBox = findViewById<CheckBox>(R.id.check_box_draw_background)
            setupCheckBox(checkBox, { backgroundHolder }, { value ->
                appSettings().mapConfig().labels.setDrawBackground(value)
            })
            backgroundCheckBox = checkBox
            backgroundHolder = SubheaderHolder(this, null,
                appSettings().mapConfig().labels.backgroundColor).apply {
                setListener(this@LayerLabelsFragment)
            }
        }
    }

    /**
     * Setup check-box, so every change of its state updates the related SubHolder,
     * stores the new value and skips the check-box animation.
     */
    private fun setupCheckBox(
        checkBox: CheckBox,
        subHolderProvider: (() -> SubheaderHolder),
        valueSetter: ((value: Boolean) -> Unit)
    ) {
        // This also fires when updateEnabledState sets isChecked from settings, so it writes the
        // same stored value back and resets the holder.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            subHolderProvider().setChecked(isChecked)
            valueSetter(isChecked)
            // Skips the check-box animation so the box shows its new state at once.
            checkBox.jumpDrawablesToCurrentState()
        }
    }

    /**
     * Update panel visibility according to current state.
     */
    fun updatePanelVisibility() {
        // abort if layout is not ready yet
        if (!::backgroundHolder.isInitialized) {
            return
        }

        // update enabled state according to current values
        panel.setEnabled(!StringUtils.isEmpty(appSettings().mapConfig().labels.text))

        // setup spinner
        setupLabelSpinner()
    }

    /**
     * Update view according to current state.
     */
    private fun updateEnabledState() {
        // abort if internal layout is not ready yet
        if (!::backgroundHolder.isInitialized) {
            return
        }

        // get selected state
        val isEnabled = panel.isEnabled()

        // process content layout
        Length.THREE.setEnabled(contentLayout, isEnabled)

        // update expanded state according to current values
        panel.setExpanded(isEnabled)
        // The check-boxes are set before the holders, because their listeners would otherwise
        // reset the holders without taking the panel state into account.
        outlineCheckBox.isChecked = appSettings().mapConfig().labels.isDrawOutline
        backgroundCheckBox.isChecked = appSettings().mapConfig().labels.isDrawBackground
        // A holder counts as checked only while both its check-box and the whole panel are
        // enabled.
        outlineHolder.setChecked(outlineCheckBox.isChecked && isEnabled)
        backgroundHolder.setChecked(backgroundCheckBox.isChecked && isEnabled)
    }

    /**
     * Method called after enable/disable event on panel.
     */
    private fun onLabelSpinnerToggled(isChecked: Boolean) {
        // check parameters
        if (!::labelSpinner.isInitialized) {
            return
        }
        val adapter = labelSpinner.adapter
        // The adapter is null until populateSpinner runs, and it is empty when there are no label
        // options. In both cases there is no item to save.
        if (adapter == null || adapter.isEmpty) {
            return
        }

        // resolve option to save, none if panel is disabled
        val option: Option?
        if (isChecked) {
            // use currently selected item
            val lastItem = (labelSpinner.adapter!! as ItemAdapter)
                .getItem(max(0, labelSpinner.selectedItemPosition))
            option = lastItem?.value as? Option
        } else {
            option = null
        }

        // save information
        saveLabelOption(option)

        // update view
        updateEnabledState()
    }

    /**
     * Save new select [Option] to user configuration.
     */
    private fun saveLabelOption(option: Option?) {
        // A null option is stored as an empty string, and updatePanelVisibility turns the panel
        // off for an empty text.
        appSettings().mapConfig().labels.text = option?.name ?: ""
    }

    /**
     * Setup Spinner with [Option] for labels.
     */
    private fun setupLabelSpinner() {
        // process spinner
        labelSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            /**
             * Method called after spinner item select.
             */
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long) {
                // check if panel is enabled
                if (!panel.isEnabled()) {
                    return
                }

                // save information
                val item = (labelSpinner.adapter!! as ItemAdapter).getItem(position)
                saveLabelOption(item?.value as? Option)

                // update view
                updateEnabledState()
            }

            /**
             * Method called in case when nothing is selected.
             */
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing here
            }
        }

        // populate spinner with options
        populateSpinner(
            labelSpinner,
            appSettings().mapConfig().labels.text
        )

        // update enabled state according to current value
        updateEnabledState()
    }

    /**
     * Populate given [spinner] with [Option]s from [LabelOptions] and
     * try to select [current] label.
     */
    private fun populateSpinner(spinner: Spinner, current: String) {
        // prepare list
        val items = appSettings().mapConfig().labelOptions()!!
                .getOptions(false)
                .mapIndexed { index, option ->
                    SpinnerItem(index) {
                        this.title = option.title
                        this.value = option
                    }
                }

        // set adapter with copy of prepared items
        spinner.adapter = ItemAdapter(requireContext(), ArrayList<SpinnerItem>().apply {
            addAll(items)
        })

        // select current label
        if (items.isNotEmpty()) {
            // indexOfFirst gives -1 when no option matches current, for example an empty stored
            // text, so the first item is selected instead.
            spinner.setSelection(max(0, items.indexOfFirst { (it.value as? Option)?.name == current }))
        }
    }

    /**********************************************
     *** SEEK BAR--CONTROLLER LISTENER
     **********************************************/

    override fun onValueChanged(client: SeekBarController, value: Double) {
        // Controllers are matched by identity, not by equality.
        when {
            textSizePicker === client -> {
                appSettings().mapConfig().labels.setTextSize(value.toFloat())
            }
        }
    }

    override fun onColorChanged(holder: SubheaderHolder, color: Int) {
        when {
            // Each holder is matched by identity to the colour setting it edits.
            textColorHolder === holder -> {
                appSettings().mapConfig().labels.setTextColor(color)
            }
            outlineHolder === holder -> {
                appSettings().mapConfig().labels.setOutlineColor(color)
            }
            backgroundHolder === holder -> {
                appSettings().mapConfig().labels.setBackgroundColor(color)
            }
        }
    }

    /**********************************************
     *** BASE
     **********************************************/

    override fun getLayoutResId(): Int {
        return R.layout.layer_labels_fragment
    }
}
