/*
 * Shows an editor for a polyline's line style and returns the edited style, or a choice to use the
 * parent folder's style, through an EventBus result event. The style arrives as bytes in the
 * arguments. It is decoded into inputStyle, copied into the mutable lineStyleSource, and spread
 * over the widgets by loadStyle. Each widget change runs refreshViews or refreshStyleView. These
 * rebuild a PolylineStyle from the widgets through buildStyle and redraw the preview. A
 * ViewFlipper switches between three pages: child 0 is the folder-style preview, child 1 is the
 * style editor, and child 2 holds the settings for altitude or slope coloring.
 */
package o

import common.CustomDialog
import app.TextChecks
import app.ValuePicker as ValueSlider
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx as ActionMenu
import common.SwitchWrapper as SwitchRow
import o.AnimationUtils as ViewHelper
import o.ColorPicker as ColorPickerView
import o.LineStyle as LineStyleSource
import o.ListSpinnerAdapter as ListItemSpinnerAdapter
import o.NumberField as LabelFormatter
import o.ResourceUtils as ResTools
import o.ScrollFlags as DeviceConfig
import o.ThemeColors as StyleColors
import o.TrackDatabase as FolderManager
import o.TrackPath as RouteItem
import o.TrackPathPainter as LineStylePainter

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.ViewFlipper
import com.dradenia.locus.core.R
import java.io.IOException
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Dialog for edit line style.
 */
class LineStyleEditDialog : BaseDialogFragment(), Refreshable, CompoundButton.OnCheckedChangeListener {

    /**
     * Manage constants
     */
    companion object {

        /**
         * EXTRA_USE_FOLDER and EXTRA_STYLE are used as keys in three places: the arguments, the
         * saved instance state and the result intent. onCreateDialog reads both sources the same
         * way.
         */
        private const val EXTRA_USE_FOLDER = "EXTRA_USE_FOLDER"
        private const val EXTRA_STYLE = "EXTRA_STYLE"
        private const val EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE"
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
        private const val EXTRA_ALLOW_USE_UNITS = "EXTRA_ALLOW_USE_UNITS"
        private const val EXTRA_ALLOW_USE_FILL = "EXTRA_ALLOW_USE_FILL"

        /**
         * Show dialog for editing of the line style.
         */
        @JvmStatic
        fun show(host: DialogHost, requestCode: Int, style: PolylineStyle, folderId: Long,
                 useFolderStyle: Boolean, allowUseUnits: Boolean, allowUseFill: Boolean) {
            // The style travels as the bytes from getAsBytes(). onCreateDialog decodes it again
            // with IconStyleBuilder.fromBytes, so the dialog never shares the caller's object.
            val args = Bundle()
            args.putBoolean(EXTRA_USE_FOLDER, useFolderStyle)
            args.putByteArray(EXTRA_STYLE, style.getAsBytes())
            args.putInt(EXTRA_REQUEST_CODE, requestCode)
            args.putLong(EXTRA_FOLDER_ID, folderId)
            args.putBoolean(EXTRA_ALLOW_USE_UNITS, allowUseUnits)
            args.putBoolean(EXTRA_ALLOW_USE_FILL, allowUseFill)
            val dialog = LineStyleEditDialog()
            dialog.setArguments(args)
            // The tag passed to showDialog is a fixed string, so every instance of this dialog is
            // shown under the same tag.
            host.showDialog(dialog, "DIALOG_TAG_TRACK_STYLE_EDIT")
        }

        /**
         * Check if result of the dialog says to use style of the folder.
         */
        @JvmStatic
        fun isUseFolderStyle(intent: Intent?): Boolean {
            // Returns false when the intent is null or has no flag. Callers therefore treat a
            // missing flag as "use own style".
            return if (intent != null && intent.hasExtra(EXTRA_USE_FOLDER)) {
                intent.getBooleanExtra(EXTRA_USE_FOLDER, false)
            } else {
                false
            }
        }

        /**
         * Read style returned by the dialog.
         */
        @JvmStatic
        fun getResultStyle(intent: Intent?): PolylineStyle? {
            // Returns null when the intent or the extra is missing, or when loadFrom throws
            // IOException. In the IOException case the failure is only logged.
            var style: PolylineStyle? = null
            if (intent != null && intent.hasExtra(EXTRA_STYLE)) {
                try {
                    val newStyle = PolylineStyle()
                    // The !! relies on the hasExtra check just above it. An extra that exists but
                    // holds a null array would throw here, not return null.
                    newStyle.loadFrom(intent.getByteArrayExtra(EXTRA_STYLE)!!)
                    style = newStyle
                } catch (e: IOException) {
                    Logger4.e(null, "LineStyleEditDialog", "getResultStyle($intent)")
                }
            }
            return style
        }

        /**
         * The item id is the mode's ordinal and the extra is the mode itself. setupColoringSpinner
         * reads the extra both to apply a selection and to find the active mode by identity.
         */
        private fun getColoringItem(mode: LineStyleSource.Mode): ListItem {
            return ListItem(mode.ordinal.toLong()).apply {
                setTitle(getColoringName(mode))
                setExtra(mode)
            }
        }

        /**
         * Get readable name of the coloring mode.
         */
        fun getColoringName(mode: LineStyleSource.Mode?): String {
            // Any mode not listed here, including null, gets an empty title.
            return when (mode) {
                LineStyleSource.Mode.SIMPLE ->
                    ResTools.getString(R.string.line_style_line_coloring_plain)
                LineStyleSource.Mode.BY_SPEED ->
                    ResTools.getString(R.string.speed)
                LineStyleSource.Mode.BY_SPEED_CHANGE ->
                    ResTools.getString(R.string.change_of_speed)
                LineStyleSource.Mode.BY_ALTITUDE ->
                    ResTools.getString(R.string.altitude)
                LineStyleSource.Mode.BY_SLOPE ->
                    ResTools.getString(R.string.slope)
                LineStyleSource.Mode.BY_ACCURACY ->
                    ResTools.getString(R.string.accuracy)
                LineStyleSource.Mode.BY_HRM ->
                    ResTools.getString(R.string.heart_rate)
                LineStyleSource.Mode.BY_CADENCE ->
                    ResTools.getString(R.string.cadence)
                else -> ""
            }
        }

        /**
         * Dashed, special, arrow and cross variants share one label and get a " 1", " 2" or " 3"
         * suffix. Any pattern not listed here gets an empty title.
         */
        private fun getPatternName(pattern: LineStyleSource.Pattern): String {
            return when (pattern) {
                LineStyleSource.Pattern.DOTTED ->
                    ResTools.getString(R.string.dotted)
                LineStyleSource.Pattern.DASHED_1 ->
                    ResTools.getString(R.string.dashed) + " 1"
                LineStyleSource.Pattern.DASHED_2 ->
                    ResTools.getString(R.string.dashed) + " 2"
                LineStyleSource.Pattern.DASHED_3 ->
                    ResTools.getString(R.string.dashed) + " 3"
                LineStyleSource.Pattern.SPECIAL_1 ->
                    ResTools.getString(R.string.line_style_special) + " 1"
                LineStyleSource.Pattern.SPECIAL_2 ->
                    ResTools.getString(R.string.line_style_special) + " 2"
                LineStyleSource.Pattern.SPECIAL_3 ->
                    ResTools.getString(R.string.line_style_special) + " 3"
                LineStyleSource.Pattern.ARROW_1 ->
                    ResTools.getString(R.string.arrows) + " 1"
                LineStyleSource.Pattern.ARROW_2 ->
                    ResTools.getString(R.string.arrows) + " 2"
                LineStyleSource.Pattern.ARROW_3 ->
                    ResTools.getString(R.string.arrows) + " 3"
                LineStyleSource.Pattern.CROSS_1 ->
                    ResTools.getString(R.string.track_style_cross) + " 1"
                LineStyleSource.Pattern.CROSS_2 ->
                    ResTools.getString(R.string.track_style_cross) + " 2"
                else -> ""
            }
        }
    }

    // ID OF REQUEST
    private var requestCode = 0

    // ID of the parent folder
    private var folderId = 0L

    // allow to use units
    private var allowUseUnits = false

    // allow to use filling
    private var allowUseFill = false

    // use folder style
    private var useFolderStyle = false

    // line style source
    internal var lineStyleSource: LineStyleSource? = null

    // different parts of views
    private lateinit var styleOverviewView: LineStyleView
    /**
     * Wraps the switch view. Its checked state picks flipper child 0 or child 1. On save, it is
     * returned as EXTRA_USE_FOLDER.
     */
    private lateinit var folderToggle: SwitchRow
    /**
     * Child 0 is the folder preview, child 1 the style editor and child 2 the coloring settings
     * page. setupColoringByAltitude and setupColoringBySlope refill child 2 each time they run.
     */
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Holds the content. Its scroll position decides the folderToggle elevation.
     */
    private lateinit var contentScrollView: ScrollView

    // different parts of views - BASE
    private lateinit var checkBoxBase: CheckBox
    /**
     * The color chosen here becomes the line color in buildStyle. Clicking it opens a
     * ColorPickerDialog that starts at the current color.
     */
    private lateinit var colorPickerBase: ColorPickerView

    // different parts of views - SYMBOL
    private lateinit var checkBoxSymbol: CheckBox
    /**
     * The color chosen here becomes the symbol color in buildStyle.
     */
    private lateinit var colorPickerSymbol: ColorPickerView
    /**
     * Lists the symbol patterns. A selection writes the pattern straight into lineStyleSource.
     */
    private lateinit var spinnerSymbol: Spinner

    // different parts of views - COLORING
    private lateinit var spinnerLineColoring: Spinner
    /**
     * Opens the coloring settings page. It is enabled only while the coloring spinner is enabled
     * and the mode is altitude or slope.
     */
    private lateinit var imageButtonLineColoring: ImageButton

    // different parts of views - WIDTH
    private lateinit var widthSlider: ValueSlider
    /**
     * Is enabled or disabled in loadStyle from allowUseUnits. Its selection writes the units
     * straight into lineStyleSource.
     */
    private lateinit var spinnerWidthUnits: Spinner

    // different parts of views - OUTLINE
    private lateinit var checkBoxOutline: CheckBox
    /**
     * The color chosen here becomes the outline color in buildStyle. It is enabled only while the
     * outline checkbox is both enabled and checked.
     */
    private lateinit var colorPickerOutline: ColorPickerView

    // different parts of views - FILL
    private lateinit var checkBoxFill: CheckBox
    /**
     * Despite its name, this is bound to R.id.color_picker_fill and feeds setFillColor in
     * buildStyle.
     */
    private lateinit var colorPickerLine: ColorPickerView

    // input saved style
    private var inputStyle: PolylineStyle? = null

    /**
     * Large screens get the default mode and all others get full screen. onCreateDialog checks the
     * current mode again when it calls builder.create.
     */
    override fun getDialogMode(): BaseDialogFragment.DialogMode {
        return if (DisplayConfig.isLargeScreen()) {
            BaseDialogFragment.DialogMode.DEFAULT
        } else {
            BaseDialogFragment.DialogMode.FULLSCREEN
        }
    }

    /**
     * The arguments are read again on every creation. Only the style and the folder flag are taken
     * from savedInstanceState when it exists, so edits survive recreation while the request code
     * and permissions come from the arguments.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // get arguments
        requestCode = requireArguments().getInt(EXTRA_REQUEST_CODE)
        // When the argument is missing, folderId becomes -1. createContentView treats any negative
        // id as "no folder" and hides the toggle.
        folderId =
            requireArguments().getLong(EXTRA_FOLDER_ID, -1L)
        allowUseUnits =
            requireArguments().getBoolean(EXTRA_ALLOW_USE_UNITS, false)
        // allowUseFill falls back to true when missing, but show() always puts an explicit value.
        allowUseFill =
            requireArguments().getBoolean(EXTRA_ALLOW_USE_FILL, true)

        // restore style from arguments or from saved state
        if (savedInstanceState == null) {
            inputStyle = IconStyleBuilder.fromBytes(
                requireArguments().getByteArray(EXTRA_STYLE))
            useFolderStyle = requireArguments().getBoolean(EXTRA_USE_FOLDER, false)
        } else {
            inputStyle = IconStyleBuilder.fromBytes(
                savedInstanceState.getByteArray(EXTRA_STYLE))
            useFolderStyle = savedInstanceState.getBoolean(EXTRA_USE_FOLDER)
        }

        // inflate main layout
        val inflater = LayoutInflater.from(getDialogContext())
        // createContentView needs useFolderStyle and inputStyle, so it must run after the two
        // branches above have set them.
        val contentView = createContentView(inflater)
        val builder = CustomDialog.Builder(getDialogContext(), true)

        // build view
        builder.setTitle(R.string.line_style, R.drawable.ic_track_info)
        // Returns false from the title button after opening the menu.
        builder.addTitleButton(R.drawable.ic_more_ver) { _, view, _ ->
            showMenu(view)
            false
        }
        builder.setContent(contentView, false)
        // The result is sent as an ActivityResultEvent on the default EventBus with result code
        // -1, which matches Activity.RESULT_OK, instead of through a target fragment.
        builder.setPositiveButton(R.string.save) { _, _, _ ->
            // send result
            val intent = Intent()
            intent.putExtra(EXTRA_USE_FOLDER, folderToggle.isChecked)
            // buildStyle copies the widget values into lineStyleSource before serializing. This
            // keeps the saved style in step with the widgets even if some listener did not fire.
            intent.putExtra(EXTRA_STYLE, buildStyle().getAsBytes())
            EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(requestCode, -1, intent))
            true
        }
        // Cancel only closes the dialog, so no event is posted and callers get no result.
        builder.setNegativeButton(R.string.cancel, CustomDialog.CLOSE_LISTENER)
        builder.setBackPressHandler(object : BackPressHandler {

            // Back first leaves the coloring page (child 2) for the editor (child 1) and consumes
            // the press. On any other page it returns false and the back press is not consumed.
            override fun handleBackPress(): Boolean {
                // return from coloring settings back to the style page
                if (viewFlipper.displayedChild == 2) {
                    viewFlipper.displayedChild = 1
                    return true
                }
                return false
            }
        })

        // Passes true for the full-screen flag only when getCurrentDialogMode() reports
        // FULLSCREEN, together with the PRIM_SEC button style.
        return builder.create(getCurrentDialogMode() == BaseDialogFragment.DialogMode.FULLSCREEN,
            CustomDialog.Builder.ButtonStyle.PRIM_SEC) as Dialog
    }

    /**
     * Stores the current toggle state and the edited style under the argument keys. onCreateDialog
     * restores from these instead of from the original arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save changes from dialog
        outState.putBoolean(EXTRA_USE_FOLDER, folderToggle.isChecked)
        // This needs folderToggle and every widget used by buildStyle to be initialised. Those
        // lateinit fields are set only in createContentView.
        outState.putByteArray(EXTRA_STYLE, buildStyle().getAsBytes())
    }

    /**
     * Create main content view of the dialog.
     * @param inflater related inflater
     */
    private fun createContentView(inflater: LayoutInflater): View {
        // create main view
        val contentView = inflater.inflate(R.layout.line_style_edit_dialog, null)

        // toggle for using of folder style
        folderToggle = SwitchRow(contentView.findViewById<View>(R.id.toggle_use_folder_style)).apply {
            // Checking the switch shows the folder preview (child 0). Unchecking it shows the
            // editor (child 1).
            setTitle(R.string.use_folder_style)
        }
        folderToggle.setOnCheckedChangeListener { _, isChecked ->
            viewFlipper.displayedChild = if (isChecked) 0 else 1
        }

        // set main flipper and scroll view
        viewFlipper = contentView.findViewById(R.id.view_flipper_line_style)
        // on change listener on scroll view
        contentScrollView = contentView.findViewById(R.id.scroll_view_content)
        // When the content is scrolled away from the top, canScrollVertically(-1) is true and the
        // toggle is raised to elevation 10. Back at the top it drops to 0.
        if (DeviceConfig.isModernApi) {
            contentScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
                // lift the folder toggle above scrolled content
                if (contentScrollView.canScrollVertically(-1)) {
                    folderToggle.setElevation(10f)
                } else {
                    folderToggle.setElevation(0f)
                }
            }
        }

        // check if attached folder still exists
        if (folderId < 0) {
            // Without a folder the "use folder style" choice is forced off, so the dialog always
            // opens on the editor page.
            useFolderStyle = false
            folderToggle.setVisibility(View.GONE)
        } else {
            // If the folder has no stored style, the preview shows the default line style from
            // TrackStyles.
            val m = FolderManager.getInstance().getFolderStyle(folderId)
                ?: TrackStyles.getDefaultLineStyle()
            val overview = contentView.findViewById<LineStyleView>(R.id.track_style_line_overview_folder)
            overview.setStyle(m, true)
        }

        // set style box view
        val v = contentView.findViewById<View>(R.id.container_line_style)
        // initStyleViews must come before loadStyle. loadStyle sets checkbox states, which fires
        // onCheckedChanged and refreshViews, and those read every widget field.
        initStyleViews(v)

        // apply changes
        loadStyle()
        // setChecked may fire the flipper listener. The explicit assignment below sets the page
        // even if it does not.
        folderToggle.setChecked(useFolderStyle)
        viewFlipper.displayedChild = if (useFolderStyle) 0 else 1

        // set animations of the flipper
        ViewAnimations.setDefault(viewFlipper)

        return contentView
    }

    /**
     * Initialize views of the style box.
     */
    private fun initStyleViews(boxView: View) {
        // current style view
        styleOverviewView = boxView.findViewById(R.id.track_style_line_overview)

        // basic options
        checkBoxBase = boxView.findViewById<CheckBox>(R.id.checkbox_base).apply {
            // The dialog listens to this checkbox and to the symbol, outline and fill checkboxes.
            // Every toggle runs refreshViews, which re-evaluates which widgets are enabled.
            setOnCheckedChangeListener(this@LineStyleEditDialog)
        }
        colorPickerBase = boxView.findViewById<ColorPickerView>(R.id.color_picker_base).apply {
            // The chosen color is applied when the picker reports it, and only the preview is
            // refreshed. Enabled states do not depend on colors.
            setOnClickListener {
                ColorPickerDialog(getDialogContext(), colorPickerBase.getSelectedColor()).apply {
                    setOnColorSelectedListener { color ->
                        colorPickerBase.setColor(color)
                        refreshStyleView()
                    }
                    show()
                }
            }
        }
        checkBoxSymbol = boxView.findViewById<CheckBox>(R.id.checkbox_symbol).apply {
            // Toggling the symbol changes which widgets are enabled: the symbol picker and symbol
            // spinner follow it, and coloring and width follow base OR symbol.
            setOnCheckedChangeListener(this@LineStyleEditDialog)
        }
        colorPickerSymbol = boxView.findViewById<ColorPickerView>(R.id.color_picker_symbol).apply {
            setOnClickListener {
                ColorPickerDialog(getDialogContext(), colorPickerSymbol.getSelectedColor()).apply {
                    setOnColorSelectedListener { color ->
                        colorPickerSymbol.setColor(color)
                        refreshStyleView()
                    }
                    show()
                }
            }
        }
        spinnerSymbol = boxView.findViewById(R.id.spinner_symbol)
        spinnerLineColoring = boxView.findViewById(R.id.spinner_line_coloring)
        // The edit button opens showColoringSettings. That method does nothing for modes other
        // than altitude and slope.
        imageButtonLineColoring = boxView.findViewById<ImageButton>(R.id.image_button_line_coloring_edit).apply {
            val drawableMR = IconDrawable.from(R.drawable.ic_edit)
            drawableMR.applyTo(this)
            setOnClickListener { showColoringSettings() }
        }
        widthSlider = ValueSlider(
            boxView.findViewById<View>(R.id.panel_less_more_width),
            ResTools.getString(R.string.width))
        // The slider takes INTEGER values and the bounds given here. buildStyle reads its value
        // back as the line width.
        widthSlider.setRange(1.0, 100000.0, 1.0, 12.0, ValueSlider.ValueType.INTEGER)
        // A width change runs the full refreshViews, not just the preview refresh.
        widthSlider.setOnValueChangedListener(object : ValueSlider.OnValueChangedListener {
            override fun onValueChanged(slider: ValueSlider, value: Double) {
                refreshViews()
            }
        })
        spinnerWidthUnits = boxView.findViewById(R.id.spinner_width_units)
        checkBoxOutline = boxView.findViewById<CheckBox>(R.id.checkbox_outline).apply {
            // The outline checkbox itself is enabled only while the base line is on. See
            // refreshViews.
            setOnCheckedChangeListener(this@LineStyleEditDialog)
        }
        colorPickerOutline = boxView.findViewById<ColorPickerView>(R.id.color_picker_outline).apply {
            setOnClickListener {
                ColorPickerDialog(getDialogContext(), colorPickerOutline.getSelectedColor()).apply {
                    setOnColorSelectedListener { color ->
                        colorPickerOutline.setColor(color)
                        refreshStyleView()
                    }
                    show()
                }
            }
        }
        checkBoxFill = boxView.findViewById<CheckBox>(R.id.checkbox_fill).apply {
            // Fill is enabled only while the coloring mode is SIMPLE. loadStyle hides this
            // checkbox and its picker when fill is not allowed.
            setOnCheckedChangeListener(this@LineStyleEditDialog)
        }
        colorPickerLine = boxView.findViewById<ColorPickerView>(R.id.color_picker_fill).apply {
            setOnClickListener {
                ColorPickerDialog(getDialogContext(), colorPickerLine.getSelectedColor()).apply {
                    setOnColorSelectedListener { color ->
                        colorPickerLine.setColor(color)
                        refreshStyleView()
                    }
                    show()
                }
            }
        }
    }

    /**
     * Show menu of the dialog.
     */
    private fun showMenu(anchor: View) {
        // The clone item appears only when a folder exists, because the toggle is hidden
        // otherwise. It is enabled only while the editor page is shown.
        val menu = ActionMenu(requireContext(), anchor)
        if (folderToggle.getVisibility() == View.VISIBLE) {
            val item = menu.addItem(1L, R.string.clone_group_style, R.drawable.ic_copy)
            item.setEnabled(viewFlipper.displayedChild == 1)
        }
        // Adds a help entry for topic 104. The 1367 branch below opens that same topic.
        AppCore.get().getHelpModule().addHelpItem(menu, 104)
        // Item 1 replaces inputStyle with the folder's style and reloads every widget. If the
        // folder has no style, inputStyle becomes null and loadStyle falls back to the default
        // line style.
        menu.setOnItemClickListener { item ->
            when (item.getId().toInt()) {
                1 -> {
                    // take style of the folder
                    inputStyle = FolderManager.getInstance().getFolderStyle(folderId)
                    loadStyle()
                }
                1367 -> {
                    AppCore.get().getHelpModule().openHelp(requireContext(), 104)
                }
            }
            // The click handler returns true for every item, including ids not listed.
            true
        }
        menu.show()
    }

    /**
     * Fill current line style in views.
     */
    private fun loadStyle() {
        // get source
        val t: LineStyleSource?
        if (inputStyle?.getLineStyle() == null) {
            // A null inputStyle, or one without a line style, is logged and replaced by the
            // default line style. The widgets are never filled from null.
            Logger4.w("LineStyleEditDialog", "setStyle(), try to set invalid style: $inputStyle")
            t = TrackStyles.getDefaultLineStyle().getLineStyle()
        } else {
            // The widgets below are filled from t, the source. Only the spinners read from the
            // copy held in lineStyleSource.
            t = inputStyle!!.getLineStyle()
        }
        try {
            // If copying fails, lineStyleSource keeps its previous value. On the first load that
            // value is null, and the spinner setup below would then throw on the !! dereference.
            lineStyleSource = t!!.getCopy()!! as LineStyleSource
        } catch (e: Exception) {
            // keep previous source
        }

        // refresh symbol source
        checkBoxBase.isChecked = t!!.isLineEnabled()
        colorPickerBase.setColor(t.getLineColor())
        checkBoxSymbol.isChecked = t.isSymbolEnabled
        // The spinners are set up after the copy is made because their listeners and initial
        // selections dereference lineStyleSource.
        colorPickerSymbol.setColor(t.getSymbolColor())

        // initial setup of symbol spinner
        setupSymbolSpinner()

        // initial setup of colorings spinner
        setupColoringSpinner()

        // refresh width content
        widthSlider.setValue(t.getWidth().toDouble())
        // The units spinner stays visible but is disabled when units are not allowed, so it still
        // shows the current unit.
        spinnerWidthUnits.isEnabled = allowUseUnits
        setupUnitsSpinner()

        // refresh outline content
        checkBoxOutline.isChecked = t.isOutlineEnabled
        colorPickerOutline.setColor(t.getOutlineColor())

        // refresh fill content
        checkBoxFill.isChecked = t.isFillEnabled
        colorPickerLine.setColor(t.getFillColor())
        // The fill widgets are only hidden, never shown again here. Fill state is still read from
        // them in buildStyle.
        if (!allowUseFill) {
            checkBoxFill.visibility = View.GONE
            colorPickerLine.visibility = View.GONE
        }

        // The final refreshViews applies the enabled rules once all widgets hold the loaded
        // values, then redraws the preview.
        refreshViews()
    }

    /**
     * Prepare initial setup of drawable spinner.
     */
    private fun setupSymbolSpinner() {
        // width of the preview in pixels
        val widthPx = try {
            // The tile width comes from a static read(Float) method looked up by name at runtime
            // and called with 100. A failure inside the call is rethrown as its original cause,
            // and the Float result is truncated to Int.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 100f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.toInt()
        // The adapter position of each pattern matches its enum ordinal only while this list
        // follows the enum's declaration order. The initial setSelection below uses the ordinal as
        // the position.
        val list = ArrayList<ListItem>().apply {
            add(createPatternItem(LineStyleSource.Pattern.DOTTED, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.DASHED_1, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.DASHED_2, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.DASHED_3, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.SPECIAL_1, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.SPECIAL_2, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.SPECIAL_3, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.ARROW_1, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.ARROW_2, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.ARROW_3, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.CROSS_1, widthPx))
            add(createPatternItem(LineStyleSource.Pattern.CROSS_2, widthPx))
        }
        spinnerSymbol.adapter = SymbolSpinnerAdapter(list, requireContext())
        spinnerSymbol.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The item id is the pattern ordinal, so values()[id] maps the selection back to
                // the pattern. The pattern is written straight into lineStyleSource.
                lineStyleSource!!.setPattern(
                    LineStyleSource.Pattern.values()[list[position].getId().toInt()])
                this@LineStyleEditDialog.refreshViews()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Selects the current pattern by treating its ordinal as the spinner position.
        if (lineStyleSource!!.getPattern().ordinal < LineStyleSource.Pattern.values().size) {
            spinnerSymbol.setSelection(lineStyleSource!!.getPattern().ordinal)
        }
    }

    /**
     * Renders a preview bitmap for one pattern. The line is off and the symbol is on in the
     * default theme color at width 5, so only the pattern's symbol shows.
     */
    private fun createPatternItem(pattern: LineStyleSource.Pattern, widthPx: Int): ListItem {
        // prepare style
        val drawingStyle = LineStyleSource().apply {
            setLineEnabled(false)
            setSymbolEnabled(true)
            setSymbolColor(StyleColors.getDefaultColor())
            setPattern(pattern)
            setWidth(5f)
        }

        // prepare tile
        val heightPx = try {
            // The tile height uses the same reflective read(Float) call, with 24. Its failure
            // handling matches setupSymbolSpinner.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 24f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.toInt()
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawObject = RouteItem(false)
        // The path runs along the vertical middle of the tile. For a tile 48 pixels high, it runs
        // from (0, 24) to (widthPx, 24).
        val startY = heightPx / 2f
        val endY = drawObject
            .start(0f, startY, null, null).lineTo(widthPx.toFloat(), startY, null)

        // draw line
        LineStylePainter(drawingStyle)
            .draw(canvas, endY)

        // prepare object for adapter
        return ListItem(pattern.ordinal.toLong()).apply {
            setTitle(getPatternName(pattern))
            setImage(bitmap)
        }
    }

    /**
     * Initial setup of color spinner.
     */
    private fun setupColoringSpinner() {
        // prepare list of modes
        val list = ArrayList<ListItem>().apply {
            // The spinner positions follow this order. The active mode is matched by identity in
            // the loop below, not by position.
            add(getColoringItem(LineStyleSource.Mode.SIMPLE))
            add(getColoringItem(LineStyleSource.Mode.BY_SPEED))
            add(getColoringItem(LineStyleSource.Mode.BY_SPEED_CHANGE))
            add(getColoringItem(LineStyleSource.Mode.BY_ALTITUDE))
            add(getColoringItem(LineStyleSource.Mode.BY_SLOPE))
            add(getColoringItem(LineStyleSource.Mode.BY_ACCURACY))
            add(getColoringItem(LineStyleSource.Mode.BY_HRM))
            add(getColoringItem(LineStyleSource.Mode.BY_CADENCE))
        }
        spinnerLineColoring.adapter = ListItemSpinnerAdapter(requireContext(), list)
        spinnerLineColoring.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A selection stores the mode from the item's extra. It then runs refreshViews,
                // because fill and the coloring edit button depend on the mode.
                lineStyleSource!!.setColoring(list[position].getExtra() as LineStyleSource.Mode)
                this@LineStyleEditDialog.refreshViews()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing
            }
        }

        // find active mode
        for (i in 0 until list.size) {
            val colorMode = list[i].getExtra()
            if (colorMode === lineStyleSource!!.getColoring()) {
                spinnerLineColoring.setSelection(i)
                break
            }
        }
    }

    /**
     * Initial setup of width units spinner.
     */
    private fun setupUnitsSpinner() {
        // prepare list of units
        val list = ArrayList<ListItem>().apply {
            // The ids are the ordinals of PIXELS and METRES. The listener maps them back through
            // Measure.values().
            add(ListItem(LineStyleSource.Measure.PIXELS.ordinal.toLong(), PixelsItemSetup))
            add(ListItem(LineStyleSource.Measure.METRES.ordinal.toLong(), MetresItemSetup))
        }
        spinnerWidthUnits.adapter = ListItemSpinnerAdapter(requireContext(), list)
        spinnerWidthUnits.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                lineStyleSource!!.setUnits(
                    LineStyleSource.Measure.values()[list[position].getId().toInt()])
                // A unit change refreshes only the preview, because no enabled state depends on
                // units.
                refreshStyleView()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing
            }
        }
        // Uses the unit's ordinal as the spinner position, which relies on the list above being in
        // ordinal order.
        spinnerWidthUnits.setSelection(lineStyleSource!!.getUnits().ordinal)
    }

    /**
     * Check if current coloring mode has own settings.
     * @return `true` if coloring mode may be configured.
     */
    private fun hasColoringSettings(): Boolean {
        // Only altitude and slope coloring have a settings page, so only they enable the coloring
        // edit button.
        val colorMode = lineStyleSource?.getColoring()
        return colorMode == LineStyleSource.Mode.BY_ALTITUDE
                || colorMode == LineStyleSource.Mode.BY_SLOPE
    }

    /**
     * Show settings of the current coloring mode.
     */
    private fun showColoringSettings() {
        // Any other mode, or a null source, does nothing and the flipper stays on its current
        // page.
        when (lineStyleSource?.getColoring()) {
            LineStyleSource.Mode.BY_ALTITUDE -> setupColoringByAltitude()
            LineStyleSource.Mode.BY_SLOPE -> setupColoringBySlope()
            else -> {
            }
        }
    }

    /**
     * Initial setup of view flipper for "by elevation" mode.
     */
    private fun setupColoringByAltitude() {
        (viewFlipper.getChildAt(2) as ViewGroup).apply {

            // initial setup
            ViewHelper.clear(this, false)
            // Child 2 is cleared and re-inflated each time. This drops the old fields and watchers
            // before new ones are attached.
            View.inflate(getDialogContext(),
                R.layout.view_line_style_coloring_base, this)

            // prepare edit text for min elevation
            findViewById<EditText>(R.id.edit_text_min).apply {
                // prepare min value
                val minValue =
                    lineStyleSource!!.getParam(LineStyleSource.keyAltitudeMin())
                // The stored minimum is parsed as a Double and shown in altitude units. A missing
                // or empty value shows 0.0.
                if (TextChecks.hasText(minValue)) {
                    val converted = IntParser.parseDouble(minValue)
                    LabelFormatter.setupField(this, converted,
                        LabelFormatter.getAltitudeUnit(), R.string.edit_field_min_value)
                } else {
                    LabelFormatter.setupField(this, 0.0,
                        LabelFormatter.getAltitudeUnit(), R.string.edit_field_min_value)
                }
                // Allows signed decimal input so that altitudes below zero can be typed.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                // AltitudeMinWatcher gets the field and the dialog so typed values can flow back
                // into the style parameters.
                addTextChangedListener(AltitudeMinWatcher(this, this@LineStyleEditDialog))
            }

            // prepare edit text for max elevation
            findViewById<EditText>(R.id.edit_text_max).apply {
                // prepare max value
                val maxValue = lineStyleSource!!.getParam(LineStyleSource.keyAltitudeMax())
                // The maximum is handled like the minimum. A missing value shows 0.0.
                if (TextChecks.hasText(maxValue)) {
                    val converted = IntParser.parseDouble(maxValue)
                    LabelFormatter.setupField(this, converted,
                        LabelFormatter.getAltitudeUnit(), R.string.edit_field_max_value)
                } else {
                    LabelFormatter.setupField(this, 0.0,
                        LabelFormatter.getAltitudeUnit(), R.string.edit_field_max_value)
                }
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                // The max field gets its own watcher, paired with the min watcher above.
                addTextChangedListener(AltitudeMaxWatcher(this, this@LineStyleEditDialog))
            }

            // prepare min max automatic / manual
            setupRangeMode(this, LineStyleSource.keyAltitudeManual())
        }

        // The page is switched here, and setupRangeMode has already switched it as well.
        viewFlipper.displayedChild = 2
    }

    /**
     * Initial setup of view flipper for "by slope" mode.
     */
    private fun setupColoringBySlope() {
        (viewFlipper.getChildAt(2) as ViewGroup).apply {

            // initial setup
            ViewHelper.clear(this, false)
            // Slope settings reuse the same base layout and the same min and max field ids as the
            // altitude page.
            View.inflate(getDialogContext(),
                R.layout.view_line_style_coloring_base, this)

            // prepare edit text for min value
            findViewById<EditText>(R.id.edit_text_min).apply {
                // prepare value
                val minValue =
                    lineStyleSource!!.getParam(LineStyleSource.keySlopeMin())
                // The stored slope is divided by 100 before formatting, so a stored "25" is shown
                // as 0.25 in slope units. A missing value is shown as NaN.
                if (TextChecks.hasText(minValue)) {
                    // parseDouble throws NumberFormatException on text that is not numeric. No
                    // local handler catches it.
                    setFormattedValue(java.lang.Double.parseDouble(minValue!!) / 100.0,
                        LabelFormatter.getSlopeUnit())
                } else {
                    setFormattedValue(Double.NaN,
                        LabelFormatter.getSlopeUnit())
                }
                // SlopeMinWatcher handles edits. No input type is set here, so the field keeps its
                // layout's input type.
                addTextChangedListener(SlopeMinWatcher(this, this@LineStyleEditDialog))
            }

            // prepare edit text for max value
            findViewById<EditText>(R.id.edit_text_max).apply {
                // prepare value
                val maxValue = lineStyleSource!!.getParam(LineStyleSource.keySlopeMax())
                if (TextChecks.hasText(maxValue)) {
                    // The maximum uses the same divide-by-100 rule. For example, "40" is shown as
                    // 0.4.
                    setFormattedValue(java.lang.Double.parseDouble(maxValue!!) / 100.0,
                        LabelFormatter.getSlopeUnit())
                } else {
                    setFormattedValue(Double.NaN,
                        LabelFormatter.getSlopeUnit())
                }
                addTextChangedListener(SlopeMaxWatcher(this, this@LineStyleEditDialog))
            }

            // prepare min max automatic / manual
            setupRangeMode(this, LineStyleSource.keySlopeManual())
        }

        viewFlipper.displayedChild = 2
    }

    /**
     * Setup switch between automatic and manual range of the coloring.
     */
    private fun setupRangeMode(viewParent: ViewGroup, keyValue: String) {
        // Index 0 is automatic and index 1 is manual. The order of the addButton calls below fixes
        // these indices.
        val radioGroup = RadioGroupHelper()
        radioGroup.addButton(viewParent.findViewById<RadioButton>(R.id.radio_button_automatic))
        val buttonManual = viewParent.findViewById<RadioButton>(R.id.radio_button_manual)
        radioGroup.addButton(buttonManual)
        // Choosing manual enables both min and max fields. The parameter is then stored as the
        // string "true" when index 1 is selected, or "false" otherwise.
        radioGroup.setOnSelectionListener { view ->
            viewParent.findViewById<View>(R.id.edit_text_min).isEnabled = view == buttonManual
            viewParent.findViewById<View>(R.id.edit_text_max).isEnabled = view == buttonManual
            lineStyleSource!!.setParam(keyValue,
                (radioGroup.getSelectedIndex() == 1).toString())
        }
        // The stored flag picks the starting button. For example, a parameter of "true" selects
        // index 1, which enables the fields and writes "true" back.
        radioGroup.select(
            if (IntParser.parseBoolean(lineStyleSource!!.getParam(keyValue)))
                1
            else
                0)
        viewFlipper.displayedChild = 2
    }

    /**
     * Create new line style from all data contained in the view.
     */
    private fun buildStyle(): PolylineStyle {

        // This writes the widget values into the existing lineStyleSource object rather than a new
        // one. The pattern, coloring and units were already written by the spinner listeners.
        val newSource = lineStyleSource!!
        newSource.setLineEnabled(checkBoxBase.isChecked)
        newSource.setLineColor(colorPickerBase.getSelectedColor())
        newSource.setSymbolEnabled(checkBoxSymbol.isChecked)
        newSource.setSymbolColor(colorPickerSymbol.getSelectedColor())

        // The slider's Double value is narrowed to Float for the width.
        newSource.setWidth(widthSlider.getValue().toFloat())

        newSource.setOutlineEnabled(checkBoxOutline.isChecked)
        newSource.setOutlineColor(colorPickerOutline.getSelectedColor())

        newSource.setFillEnabled(checkBoxFill.isChecked)
        newSource.setFillColor(colorPickerLine.getSelectedColor())

        val m = PolylineStyle()
        // Wraps the same lineStyleSource reference in a new PolylineStyle. This runs for every
        // preview refresh, on save and on state save.
        m.setLineStyle(lineStyleSource)

        return m
    }

    /**
     * Recomputes which widgets are enabled from the checkboxes, then redraws the preview. For
     * example, with base off and symbol on, the base picker and the outline checkbox are disabled,
     * while the symbol picker, symbol spinner, coloring spinner and width slider stay enabled.
     */
    override fun refreshViews() {
        val isBaseEnabled = checkBoxBase.isEnabled && checkBoxBase.isChecked
        val isSymbolEnabled = checkBoxSymbol.isEnabled && checkBoxSymbol.isChecked
        colorPickerBase.isEnabled = isBaseEnabled
        colorPickerSymbol.isEnabled = isSymbolEnabled

        spinnerSymbol.isEnabled = isSymbolEnabled
        // Coloring and width apply to both the line and the symbols, so they stay enabled while
        // either one is on.
        spinnerLineColoring.isEnabled = isBaseEnabled || isSymbolEnabled
        imageButtonLineColoring.isEnabled =
            spinnerLineColoring.isEnabled && hasColoringSettings()

        widthSlider.setEnabled(isBaseEnabled || isSymbolEnabled)

        // The outline is tied to the base line only, so turning the base off disables the outline
        // checkbox and therefore its picker.
        checkBoxOutline.isEnabled = isBaseEnabled
        colorPickerOutline.isEnabled = checkBoxOutline.isEnabled && checkBoxOutline.isChecked

        // Fill can be edited only with SIMPLE coloring. Any other mode disables both the fill
        // checkbox and its picker.
        checkBoxFill.isEnabled = lineStyleSource!!.getColoring() == LineStyleSource.Mode.SIMPLE
        colorPickerLine.isEnabled = checkBoxFill.isEnabled && checkBoxFill.isChecked

        refreshStyleView()
    }

    /**
     * Refresh style view.
     */
    private fun refreshStyleView() {
        // Rebuilds the style from the widgets and shows it in the preview. The false flag differs
        // from the true used for the folder preview in createContentView.
        styleOverviewView.setStyle(buildStyle(), false)
    }

    /**
     * Shared by the base, symbol, outline and fill checkboxes. Each toggle re-runs the full
     * enabled-state pass.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        refreshViews()
    }
}
