/*
 * Edits the line part of a track style in a dialog fragment and returns the result as an EventBus
 * activity-result event. The static show packs the style and options into fragment arguments.
 * createDialog2 restores the style from the arguments or from saved state, builds the views, and
 * setLogState copies the LineStyle into the controls. A ViewFlipper switches between three
 * children: the folder style preview (0), the line editor (1), and an altitude or slope coloring
 * editor (2). Control listeners call updateEnabledStates, which recomputes which controls depend
 * on which and redraws the preview through buildStyle. buildStyle writes every control value back
 * into the shared lineStyle field.
 */
package com.dradenia.locus.data.tracks.style

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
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
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AnimationUtils
import o.AppContext
import o.ColorPicker
import o.ColorPickerDialog
import app.DialogBuilder
import org.greenrobot.eventbus.EventBus
import o.EventBusEvents
import o.IconLoader
import app.ValuePicker as LessMorePicker
import o.LineStyle
import o.LineStyleView as LineStyleOverview
import o.ListSpinnerAdapter
import o.MapThemeListView
import o.NumberField
import o.NumberParser
import o.OnBackListener
import o.RadioGroupSet
import o.TrackPathPainter as RenderTrack
import o.ResourceUtils
import o.ScrollFlags
import o.SpinnerItem
import o.StringUtils
import o.StyleChangeListener
import common.SwitchWrapper
import o.TextWatcherAdapter
import o.ThemeColors
import o.TrackDefaults
import o.TrackDatabases
import o.TrackPath
import o.TrackStyle
import o.IconStyleBuilder
import o.ViewAnimatorUtils
import o.getPercent
import o.isValid
import o.setPercent
import java.io.IOException
import app.Logger4

/**
 * Dialog for editing track tyle
 */
class LineStyleEditDialog : DialogFragmentEx(), StyleChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static entry point plus helpers that decode the result; the KEY_ constants are shared by the
     * fragment arguments, the saved instance state and the result Intent.
     */
    companion object {

        /**
         * Show dialog instance
         * @param activity where dialog should be shown
         */
        @JvmStatic
        fun show(activity: ActivityBase, requestCode: Int,
                 style: TrackStyle, folderId: Long,
                 allowUseFolderStyle: Boolean, allowUseUnits: Boolean, allowUseFill: Boolean) {

            // create extras
            val extras = Bundle()
            // KEY_USE_FOLDER and KEY_STYLE are reused for the saved state and the result Intent,
            // so createDialog2 and the getResult helpers read all three back under the same names.
            extras.putBoolean(KEY_USE_FOLDER, allowUseFolderStyle)
            // The style travels as bytes and is rebuilt with IconStyleBuilder.fromBytes when the
            // dialog is created or restored.
            extras.putByteArray(KEY_STYLE, style.toByteArray())
            extras.putInt(KEY_REQUEST_CODE, requestCode)
            extras.putLong(KEY_FOLDER_ID, folderId)
            extras.putBoolean(KEY_ALLOW_USE_UNITS, allowUseUnits)
            extras.putBoolean(KEY_ALLOW_USE_FILL, allowUseFill)

            // create new instance
            val fragment = LineStyleEditDialog()
            fragment.arguments = extras
            activity.showDialogFragment(fragment, "DIALOG_TAG_TRACK_STYLE_EDIT")
        }

        /**
         * Whether result indicates that folder style should be used
         */
        @JvmStatic
        fun getResultUseFolder(intent: Intent?): Boolean {
            // A null intent, a missing extra and a stored false all give false, so callers can
            // pass any activity result straight in.
            return (intent != null && intent.hasExtra(KEY_USE_FOLDER) &&
                    intent.getBooleanExtra(KEY_USE_FOLDER, false))
        }

        /**
         * Get result style from activity result
         */
        @JvmStatic
        fun getResultStyle(intent: Intent?): TrackStyle? {
            // Returns null when there is no intent, no style extra, or the bytes raise an
            // IOException while parsing; that failure is only logged.
            return if (intent?.hasExtra(KEY_STYLE) == true) {
                try {
                    val style = TrackStyle()
                    style.setFromByteArray(intent.getByteArrayExtra(KEY_STYLE)!!)
                    style
                } catch (e: IOException) {
                    Logger4.e(null, "LineStyleEditDialog", "getResultStyle($intent)")
                    null
                }
            } else null
        }

        /**
         * Get proper label for choosen coloring type
         */
        @JvmStatic
        fun getColoringLabel(coloring: LineStyle.Coloring?): String {
            // check type
            return if (coloring != null) {
                // Null and any coloring not listed here map to an empty string. These labels also
                // become the titles of the coloring spinner items.
                when (coloring) {
                    LineStyle.Coloring.SIMPLE -> ResourceUtils.get(R.string.line_style_line_coloring_plain)
                    LineStyle.Coloring.BY_SPEED -> ResourceUtils.get(R.string.speed)
                    LineStyle.Coloring.BY_SPEED_CHANGE -> ResourceUtils.get(R.string.change_of_speed)
                    LineStyle.Coloring.BY_ALTITUDE -> ResourceUtils.get(R.string.altitude)
                    LineStyle.Coloring.BY_SLOPE -> ResourceUtils.get(R.string.slope)
                    LineStyle.Coloring.BY_ACCURACY -> ResourceUtils.get(R.string.accuracy)
                    LineStyle.Coloring.BY_HRM -> ResourceUtils.get(R.string.heart_rate)
                    LineStyle.Coloring.BY_CADENCE -> ResourceUtils.get(R.string.cadence)
                    else -> ""
                }
            } else {
                ""
            }
        }

        // KEY strings
        private const val KEY_USE_FOLDER = "EXTRA_USE_FOLDER"
        private const val KEY_STYLE = "EXTRA_STYLE"
        private const val KEY_REQUEST_CODE = "EXTRA_REQUEST_CODE"
        private const val KEY_FOLDER_ID = "EXTRA_FOLDER_ID"

        /**
         * These two flags are only read from the arguments; they never go into the saved state or
         * the result.
         */
        private const val KEY_ALLOW_USE_UNITS = "EXTRA_ALLOW_USE_UNITS"
        private const val KEY_ALLOW_USE_FILL = "EXTRA_ALLOW_USE_FILL"

        /**
         * Create spinner item for particular coloring
         */
        private fun createColoringItem(coloring: LineStyle.Coloring): SpinnerItem {
            // The item id is the enum ordinal and its value is the enum itself. The coloring
            // spinner selects and reads items by value, not by id.
            val item = SpinnerItem(coloring.ordinal)
            item.setTitle(getColoringLabel(coloring))
            item.setValue(coloring)
            return item
        }

        /**
         * Create label for symbol type
         */
        private fun getSymbolText(pattern: LineStyle.Pattern): String {
            // Numbered variants share one base label plus a suffix; for example DASHED_2 becomes
            // the dashed label followed by " 2". Patterns not listed get an empty title.
            return when (pattern) {
                LineStyle.Pattern.DOTTED -> ResourceUtils.get(R.string.dotted)
                LineStyle.Pattern.DASHED_1 -> ResourceUtils.get(R.string.dashed) + " 1"
                LineStyle.Pattern.DASHED_2 -> ResourceUtils.get(R.string.dashed) + " 2"
                LineStyle.Pattern.DASHED_3 -> ResourceUtils.get(R.string.dashed) + " 3"
                LineStyle.Pattern.SPECIAL_1 -> ResourceUtils.get(R.string.line_style_special) + " 1"
                LineStyle.Pattern.SPECIAL_2 -> ResourceUtils.get(R.string.line_style_special) + " 2"
                LineStyle.Pattern.SPECIAL_3 -> ResourceUtils.get(R.string.line_style_special) + " 3"
                LineStyle.Pattern.ARROW_1 -> ResourceUtils.get(R.string.arrows) + " 1"
                LineStyle.Pattern.ARROW_2 -> ResourceUtils.get(R.string.arrows) + " 2"
                LineStyle.Pattern.ARROW_3 -> ResourceUtils.get(R.string.arrows) + " 3"
                LineStyle.Pattern.CROSS_1 -> ResourceUtils.get(R.string.track_style_cross) + " 1"
                LineStyle.Pattern.CROSS_2 -> ResourceUtils.get(R.string.track_style_cross) + " 2"
                else -> ""
            }
        }
    }

    // variables
    private var requestCode = 0
    /**
     * Read with a default of -1. Any negative value hides the folder toggle and forces the dialog
     * to edit its own style.
     */
    private var folderId = 0L
    /**
     * Only enables or disables the units spinner; the spinner stays visible either way.
     */
    private var allowUseUnits = false
    /**
     * Defaults to true when the argument is absent (see createDialog2); false hides the fill
     * checkbox and picker in setLogState.
     */
    private var allowUseFill = false
    /**
     * Its checked state picks flipper child 0 or 1 and is sent as the folder-style flag in the
     * result and the saved state.
     */
    private lateinit var useFolderStyleToggle: SwitchWrapper
    /**
     * Child 0 is the folder style preview, child 1 the line editor, child 2 the host for the
     * altitude or slope coloring editor.
     */
    private lateinit var containerFlipper: ViewFlipper
    /**
     * Scroll changes on this view raise or lower the toggle's elevation when ScrollFlags.enabled
     * is set.
     */
    private lateinit var scrollContent: ScrollView

    // line style controls
    private lateinit var overview: LineStyleOverview
    /**
     * The four checkboxes all use this fragment as their change listener; each has a matching
     * ColorPicker whose enabled state follows it.
     */
    private lateinit var baseCheckBox: CheckBox
    private lateinit var basePicker: ColorPicker
    private lateinit var symbolCheckBox: CheckBox
    private lateinit var symbolPicker: ColorPicker
    private lateinit var symbolTypeSpinner: Spinner
    private lateinit var coloringSpinner: Spinner
    private lateinit var coloringEditButton: ImageButton
    private lateinit var widthPanel: LessMorePicker
    private lateinit var unitsSpinner: Spinner
    private lateinit var outlineCheckBox: CheckBox
    private lateinit var outlinePicker: ColorPicker
    private lateinit var fillCheckBox: CheckBox
    private lateinit var fillPicker: ColorPicker

    // data for processing
    private var lineStyle: LineStyle? = null
    /**
     * Source TrackStyle; only its lineStyle is read. The clone menu action can replace it with the
     * folder's style.
     */
    private var style: TrackStyle? = null
    /**
     * Initial state of the folder toggle, from the arguments or the saved state; forced to false
     * when there is no folder.
     */
    private var useFolderStyle = false

    /**
     * Get preferred display style for this dialog.
     */
    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle =
        if (NumberParser.isTablet()) DialogFragmentEx.DisplayStyle.DEFAULT else DialogFragmentEx.DisplayStyle.FULLSCREEN

    /**
     * The arguments and the style must be read first, because createView and setLogState depend on
     * folderId, the allow flags, style and useFolderStyle.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // extract passed data
        requestCode = requireArguments().getInt(KEY_REQUEST_CODE)
        folderId = requireArguments().getLong(KEY_FOLDER_ID, -1L)
        allowUseUnits = requireArguments().getBoolean(KEY_ALLOW_USE_UNITS, false)
        allowUseFill = requireArguments().getBoolean(KEY_ALLOW_USE_FILL, true)

        // get style
        if (savedInstanceState == null) {
            // On a fresh start the style and the toggle state come from the arguments that show
            // packed.
            style = IconStyleBuilder.fromBytes(requireArguments().getByteArray(KEY_STYLE))
            useFolderStyle = requireArguments().getBoolean(KEY_USE_FOLDER, false)
        } else {
            // After recreation the saved state wins, so edits made before a configuration change
            // survive; onSaveInstanceState writes these keys.
            style = IconStyleBuilder.fromBytes(savedInstanceState.getByteArray(KEY_STYLE))
            useFolderStyle = savedInstanceState.getBoolean(KEY_USE_FOLDER)
        }

        // build views
        val inflater = LayoutInflater.from(context)
        // The views are built before the dialog buttons are wired, because the button callbacks
        // use the lateinit fields that createView assigns.
        val middleView = createView(inflater)

        // create dialog builder
        val builder = CustomDialog.Builder(context!!, true)
        builder.setTitle(R.string.line_style, R.drawable.ic_track_info)
        // The overflow icon opens the popup menu anchored to the clicked view.
        builder.addIconButton(R.drawable.ic_more_ver, CustomDialog.OnButtonClick { button, view, which ->
            showPopupMenu(view!!)
            false
        })
        builder.setView(middleView, true)
        // Save posts RESULT_OK with the caller's requestCode, the toggle state and the style built
        // from the controls. Receivers decode these with getResultUseFolder and getResultStyle.
        // Cancel posts nothing.
        builder.setPositiveButton(R.string.save, CustomDialog.OnButtonClick { button, view, which ->
            val data = Intent()
            data.putExtra(KEY_USE_FOLDER, useFolderStyleToggle.isChecked)
            data.putExtra(KEY_STYLE, buildStyle().toByteArray())
            EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(requestCode, Activity.RESULT_OK, data))
            true
        })
        builder.setNegativeButton(R.string.cancel, CustomDialog.CLOSE_LISTENER)

        // add back listener
        builder.setBackListener(object : OnBackListener {
            // Back inside the coloring editor (child 2) returns to the line editor and consumes
            // the event. From any other child it returns false, so normal back handling runs.
            override fun onBack(): Boolean {
                return if (containerFlipper.displayedChild == 2) {
                    containerFlipper.displayedChild = 1
                    true
                } else {
                    false
                }
            }
        })
        // The builder gets the fullscreen flag from the display style, which
        // getDefaultDisplayStyle sets to fullscreen on non-tablets.
        return builder.build(displayStyle == DialogFragmentEx.DisplayStyle.FULLSCREEN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // buildStyle here also writes the current control values into lineStyle before serializing
        // it. The bytes are what createDialog2 restores.
        outState.putBoolean(KEY_USE_FOLDER, useFolderStyleToggle.isChecked)
        outState.putByteArray(KEY_STYLE, buildStyle().toByteArray())
    }

    /**
     * Create dialog views
     */
    @SuppressLint("NewApi")
    private fun createView(inflater: LayoutInflater): View {
        // inflate all views
        val view = inflater.inflate(R.layout.line_style_edit_dialog, null)

        // bind toggle
        useFolderStyleToggle = SwitchWrapper(view.findViewById(R.id.toggle_use_folder_style))
        useFolderStyleToggle.setTitle(R.string.use_folder_style)
        useFolderStyleToggle.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Checked shows the folder preview (child 0); unchecked shows the editable line
                // style (child 1).
                containerFlipper.displayedChild = if (isChecked) 0 else 1
            }
        })

        // bind compoments
        containerFlipper = view.findViewById(R.id.view_flipper_line_style)
        scrollContent = view.findViewById(R.id.scroll_view_content)
        if (ScrollFlags.enabled) {
            scrollContent.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (scrollContent.canScrollVertically(-1)) {
                    useFolderStyleToggle.setElevation(10F)
                } else {
                    useFolderStyleToggle.setElevation(0F)
                }
            }
        }

        // bind folder style
        if (folderId < 0L) {
            useFolderStyle = false
            useFolderStyleToggle.visibility = View.GONE
        } else {
            val fStyle = TrackDatabases.DATABASE.getRecorder().getFolderStyle(folderId) ?: TrackDefaults.get()
            view.findViewById<LineStyleOverview>(R.id.track_style_line_overview_folder).setStyle(fStyle, true)
        }

        // bind line content
        bindViews(view.findViewById(R.id.container_line_style))

        // load content
        setLogState()
        // setLogState must run after bindViews because it writes into the bound controls. The
        // toggle and flipper are then set from useFolderStyle, which may have been forced to false
        // above.
        useFolderStyleToggle.setChecked(useFolderStyle)
        containerFlipper.displayedChild = if (useFolderStyle) 0 else 1

        // animate content
        ViewAnimatorUtils.setupAnimations(containerFlipper)
        // ViewAnimatorUtils.setupAnimations has already run on the flipper before the view is
        // returned to the dialog builder.
        return view
    }

    /**
     * Bind all required components.
     */
    private fun bindViews(lineStyleView: View) {
        // bind all UI elements
        overview = lineStyleView.findViewById(R.id.track_style_line_overview)
        // Passing this routes check changes to onCheckedChanged, which recomputes enabled states
        // and redraws the preview.
        baseCheckBox = lineStyleView.findViewById(R.id.checkbox_base)
        baseCheckBox.setOnCheckedChangeListener(this)
        basePicker = lineStyleView.findViewById(R.id.color_picker_base)
        // Opens a color dialog seeded with the picker's current color. A chosen color updates the
        // picker and redraws the preview but does not change enabled states. The symbol, outline
        // and fill pickers below work the same way.
        basePicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = ColorPickerDialog(context!!, basePicker.color)
                dialog.setListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Int) {
                        basePicker.setColor(color)
                        updateOverview()
                    }
                })
                dialog.show()
            }
        })
        symbolCheckBox = lineStyleView.findViewById(R.id.checkbox_symbol)
        symbolCheckBox.setOnCheckedChangeListener(this)
        symbolPicker = lineStyleView.findViewById(R.id.color_picker_symbol)
        symbolPicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = ColorPickerDialog(context!!, symbolPicker.color)
                dialog.setListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Int) {
                        symbolPicker.setColor(color)
                        updateOverview()
                    }
                })
                dialog.show()
            }
        })
        symbolTypeSpinner = lineStyleView.findViewById(R.id.spinner_symbol)
        coloringSpinner = lineStyleView.findViewById(R.id.spinner_line_coloring)
        coloringEditButton = lineStyleView.findViewById(R.id.image_button_line_coloring_edit)
        IconLoader.INSTANCE.load(R.drawable.ic_edit).into(coloringEditButton)
        // The custom editor only opens for altitude or slope coloring; updateEnabledStates enables
        // this button only in those cases.
        coloringEditButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setupCustomEditor()
            }
        })
        widthPanel = LessMorePicker(lineStyleView.findViewById(R.id.panel_less_more_width),
                ResourceUtils.get(R.string.width))
        // Every value change goes through updateEnabledStates, which ends by redrawing the preview
        // with the new width.
        widthPanel.setRange(1.0, 100000.0, 1.0, 12.0, LessMorePicker.PickerType.INTEGER)
        widthPanel.setValueChangeListener(object : LessMorePicker.ValueChangeListener {
            override fun onValueChanged(panel: LessMorePicker, newValue: Double) {
                updateEnabledStates()
            }
        })
        // Items and the listener are attached later by setupUnitsSpinner, which setLogState calls.
        unitsSpinner = lineStyleView.findViewById(R.id.spinner_width_units)
        outlineCheckBox = lineStyleView.findViewById(R.id.checkbox_outline)
        outlineCheckBox.setOnCheckedChangeListener(this)
        outlinePicker = lineStyleView.findViewById(R.id.color_picker_outline)
        outlinePicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = ColorPickerDialog(context!!, outlinePicker.color)
                dialog.setListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Int) {
                        outlinePicker.setColor(color)
                        updateOverview()
                    }
                })
                dialog.show()
            }
        })
        fillCheckBox = lineStyleView.findViewById(R.id.checkbox_fill)
        fillCheckBox.setOnCheckedChangeListener(this)
        fillPicker = lineStyleView.findViewById(R.id.color_picker_fill)
        fillPicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = ColorPickerDialog(context!!, fillPicker.color)
                dialog.setListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Int) {
                        fillPicker.setColor(color)
                        updateOverview()
                    }
                })
                dialog.show()
            }
        })
    }

    /**
     * Shows popup menu for parent.
     */
    private fun showPopupMenu(parent: View) {
        // build pop up menu
        val popupMenu = PopupMenuEx(requireContext(), parent)

        // add value for clone folder item
        if (useFolderStyleToggle.getValue() == 0) {
            // The clone item is only added when the toggle's getValue returns 0. Its check mark
            // shows whether the line editor child is displayed. Its id 1 is matched in the action
            // below.
            val cloneItem = popupMenu.addItem(1L, R.string.clone_group_style).apply { setIconRes(R.drawable.ic_copy) }
            cloneItem.isChecked = containerFlipper.displayedChild == 1
        }

        // add help item
        AppContext.dialogButtons().addHelpItem(popupMenu, 104)

        // add action
        popupMenu.addAction {
            when (it.id.toInt()) {
                1 -> {
                    // Replaces style with the folder's style and reloads every control from it. If
                    // the recorder returns null, setLogState logs a warning and falls back to the
                    // track defaults.
                    style = TrackDatabases.DATABASE.getRecorder().getFolderStyle(folderId)
                    setLogState()
                }
                // The help branch passes the same value, 104, that addHelpItem received above.
                1365 -> AppContext.dialogButtons().showHelp(requireContext(), 104)
            }
            // Every item, handled or not, reports the click as consumed.
            true
        }

        // display menu
        popupMenu.show()
    }

    /**
     * Set current line style from parameter.
     */
    private fun setLogState() {
        // prepare line style
        val mLineStyle = (
                if (style?.lineStyle == null) {
                    // A missing style or missing line style is logged and replaced by the default
                    // track line style, so the controls always have values to show.
                    Logger4.w("LineStyleEditDialog", "setStyle(), try to set invalid style: $style")
                    TrackDefaults.get().lineStyle!!
                } else {
                    style!!.lineStyle!!
                })

        // The object cast from styleBase becomes the edited lineStyle. If the cast throws, the
        // field keeps whatever it held before, while the controls below are still filled from
        // mLineStyle.
        try {
            lineStyle = mLineStyle.styleBase as LineStyle
        } catch (e: Exception) {
            // keep previous line style
        }

        // initialize views
        baseCheckBox.isChecked = mLineStyle.isBaseEnabled
        basePicker.setColor(mLineStyle.baseColor)
        symbolCheckBox.isChecked = mLineStyle.isSymbolEnabled
        symbolPicker.setColor(mLineStyle.symbolColor)
        // These setup methods dereference lineStyle, so they must come after the assignment above.
        setupSymbolTypeSpinner()
        setupColoringSpinner()
        widthPanel.setValue(mLineStyle.width.toDouble())
        // Disabled rather than hidden when units are not allowed, so the stored unit is still
        // shown.
        unitsSpinner.setEnabled(allowUseUnits)
        setupUnitsSpinner()
        outlineCheckBox.isChecked = mLineStyle.isOutlineEnabled
        outlinePicker.setColor(mLineStyle.outlineColor)
        fillCheckBox.isChecked = mLineStyle.isFillEnabled
        fillPicker.setColor(mLineStyle.fillColor)
        // Once hidden, fill stays hidden for this dialog instance; no code here makes it visible
        // again.
        if (!allowUseFill) {
            fillCheckBox.visibility = View.GONE
            fillPicker.visibility = View.GONE
        }

        // update enabled states
        updateEnabledStates()
    }

    /**
     * Create symbol spinner items
     */
    private fun setupSymbolTypeSpinner() {
        // prepare default size
        val imageSize: Int
        try {
            // The preview width comes from a static method looked up by reflection and called with
            // 100F; the Float result is truncated to Int. Method.invoke wraps the method's own
            // exceptions, so the cause is unwrapped and rethrown.
            imageSize = (Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 100F) as Float).toInt()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // create items
        val items = arrayListOf<SpinnerItem>()
        // One item per pattern, each with a rendered preview bitmap of that width. The list order
        // fixes the spinner positions.
        items.add(createSymbolItem(LineStyle.Pattern.DOTTED, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.DASHED_1, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.DASHED_2, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.DASHED_3, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.SPECIAL_1, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.SPECIAL_2, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.SPECIAL_3, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.ARROW_1, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.ARROW_2, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.ARROW_3, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.CROSS_1, imageSize))
        items.add(createSymbolItem(LineStyle.Pattern.CROSS_2, imageSize))

        // apply items
        symbolTypeSpinner.adapter = object : ListSpinnerAdapter<SpinnerItem>(requireContext(), items) {
            override fun onBind(view: MapThemeListView, item: SpinnerItem, position: Int) {
                view.setDisplayMode(3)
            }
        }

        // apply listener
        symbolTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
                // Maps position to item id to enum. For example, position 0 holds DOTTED, whose id
                // is DOTTED's ordinal, so values() returns DOTTED. updateEnabledStates then
                // redraws the preview.
                lineStyle!!.pattern = LineStyle.Pattern.values()[items[position].id.toInt()]
                updateEnabledStates()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // select correct item
        if (lineStyle!!.pattern.ordinal < LineStyle.Pattern.values().size) {
            // The pattern's ordinal is used directly as a list position, so the right item shows
            // only while the list order matches the declaration order of Pattern.
            symbolTypeSpinner.setSelection(lineStyle!!.pattern.ordinal)
        }
    }

    /**
     * Create symbol item for symbol spinner
     */
    private fun createSymbolItem(pattern: LineStyle.Pattern,
                                 widthHeight: Int): SpinnerItem {
        // prepare fake mLineStyle
        val mLineStyle = LineStyle()
        // A throwaway style with the base off and only the symbol drawn, in the theme primary
        // color at width 5, so each icon shows just the pattern.
        mLineStyle.setBase(false)
        mLineStyle.setSymbol(true)
        mLineStyle.setSymbolColor(ThemeColors.primary)
        mLineStyle.setPattern(pattern)
        mLineStyle.setWidth(5f)

        // prepare track
        val height: Int
        try {
            // The icon height is resolved through the same reflective method, here with 24F.
            height = (Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 24F) as Float).toInt()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The bitmap is widthHeight by height, and the path runs the full width at mid-height; for
        // example, a height of 60 draws along y = 30.
        val mBitmap = Bitmap.createBitmap(widthHeight, height, Bitmap.Config.ARGB_8888)
        val mCanvas = Canvas(mBitmap)
        val mProjection = TrackPath(false)
                .moveTo(0f, height / 2f, null, null)
                .lineTo(widthHeight.toFloat(), height / 2f, null)
        val renderTrack = RenderTrack(mLineStyle)
        renderTrack.draw(mCanvas, mProjection)

        // create spinner item
        val result = SpinnerItem(pattern.ordinal)
        result.setTitle(getSymbolText(pattern))
        result.setIcon(mBitmap)

        return result
    }

    /**
     * Set coloring spinner
     */
    private fun setupColoringSpinner() {
        // create items
        val items = arrayListOf<SpinnerItem>()
        // Eight colorings in a fixed order, titled through getColoringLabel.
        items.add(createColoringItem(LineStyle.Coloring.SIMPLE))
        items.add(createColoringItem(LineStyle.Coloring.BY_SPEED))
        items.add(createColoringItem(LineStyle.Coloring.BY_SPEED_CHANGE))
        items.add(createColoringItem(LineStyle.Coloring.BY_ALTITUDE))
        items.add(createColoringItem(LineStyle.Coloring.BY_SLOPE))
        items.add(createColoringItem(LineStyle.Coloring.BY_ACCURACY))
        items.add(createColoringItem(LineStyle.Coloring.BY_HRM))
        items.add(createColoringItem(LineStyle.Coloring.BY_CADENCE))

        // apply items
        coloringSpinner.adapter = ListSpinnerAdapter(requireContext(), items)

        // apply listener
        coloringSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The enum is read from the item value, so positions here do not need to match the
                // ordinals.
                lineStyle!!.coloring = items[position].value as LineStyle.Coloring
                updateEnabledStates()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // select correct item
        for (i in items.indices) {
            // Linear search for the item whose value equals the current coloring; the first match
            // is selected. If nothing matches, no selection is set here.
            if (items[i].value != lineStyle!!.coloring) {
                continue
            }
            coloringSpinner.setSelection(i)
            break
        }
    }

    /**
     * Set units spinner
     */
    private fun setupUnitsSpinner() {
        // Two items whose ids are Units ordinals. The selection later uses the current unit's
        // ordinal as the position, so PIXELS then METRES must match the order of Units.
        val items = arrayListOf<SpinnerItem>()

        items.add(SpinnerItem(LineStyle.Units.PIXELS.ordinal) {
            setTitle(ResourceUtils.get(R.string.pixels))
        })

        items.add(SpinnerItem(LineStyle.Units.METRES.ordinal) {
            setTitle(ResourceUtils.get(R.string.meters))
        })

        // apply items
        unitsSpinner.adapter = ListSpinnerAdapter(requireContext(), items)

        // apply listener
        unitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
                // Changing units only redraws the preview; no enabled state depends on it.
                lineStyle!!.units = LineStyle.Units.values()[items[position].id.toInt()]
                updateOverview()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // select correct item
        unitsSpinner.setSelection(lineStyle!!.units.ordinal)
    }

    /**
     * Build style from current UI
     */
    private fun buildStyle(): TrackStyle {
        // build line style
        lineStyle!!.setBase(baseCheckBox.isChecked)
        // Control values are written into the shared lineStyle in place. Pattern, coloring and
        // units are already written there by the spinner listeners. Every preview refresh, save
        // and state save therefore updates the field.
        lineStyle!!.setBaseColor(basePicker.color)
        lineStyle!!.setSymbol(symbolCheckBox.isChecked)
        lineStyle!!.setSymbolColor(symbolPicker.color)
        lineStyle!!.setWidth(widthPanel.value.toFloat())
        lineStyle!!.setOutline(outlineCheckBox.isChecked)
        lineStyle!!.setOutlineColor(outlinePicker.color)
        lineStyle!!.setFill(fillCheckBox.isChecked)
        // The fill color and flag are written even when the fill controls are hidden or disabled.
        lineStyle!!.fillColor = fillPicker.color

        // build complete line style
        val result = TrackStyle()
        // The new TrackStyle gets only the line style set here; the preview, the saved state and
        // the result all use it.
        result.lineStyle = lineStyle
        return result
    }

    /**
     * Check if is selected coloring type by slope or by altitude
     *
     * @return `true` if selected coloring type is by slope or by altitude
     */
    private fun isAltitudeOrSlope(): Boolean {
        val coloring = lineStyle!!.coloring
        // These are the two colorings that have a custom editor, which is why this check gates the
        // edit button.
        return coloring == LineStyle.Coloring.BY_ALTITUDE || coloring == LineStyle.Coloring.BY_SLOPE
    }

    /**
     * Show correct custom editor
     */
    private fun setupCustomEditor() {
        // Other colorings do nothing, though the button is disabled for them anyway.
        when (lineStyle!!.coloring) {
            LineStyle.Coloring.BY_ALTITUDE -> setupAltitudeEditor()
            LineStyle.Coloring.BY_SLOPE -> setupSlopeEditor()
            else -> {}
        }
    }

    /**
     * Setup editor for altitude coloring
     */
    private fun setupAltitudeEditor() {
        // Flipper child 2 hosts the editor. View.inflate with a root attaches the inflated layout
        // to it.
        val viewGroup = containerFlipper.getChildAt(2) as ViewGroup
        AnimationUtils.animate(viewGroup, false)
        View.inflate(context!!, R.layout.view_line_style_coloring_base, viewGroup)

        // setup edit text views
        val minText = viewGroup.findViewById<EditText>(R.id.edit_text_min)
        // A stored minimum is parsed for display; a blank or missing one is shown as 0.0.
        var value = lineStyle!!.getValue(LineStyle.KEY_MIN)
        if (StringUtils.hasText(value)) {
            NumberField.setValue(minText, NumberParser.parse(value), NumberField.defaultFormat(), R.string.edit_field_min_value)
        } else {
            NumberField.setValue(minText, 0.0, NumberField.defaultFormat(), R.string.edit_field_min_value)
        }
        // The number class with decimal and signed flags, so the keyboard offers a sign and a
        // decimal point.
        minText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        minText.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                // Zero clears the key and any other value is stored with Double.toString; for
                // example, typing 250 stores "250.0". Because a blank value is shown as zero, zero
                // and unset mean the same thing.
                val newValue = NumberField.read(minText, NumberField.defaultFormat())
                if (newValue == 0.0) {
                    lineStyle!!.setValue(LineStyle.KEY_MIN, null)
                } else {
                    lineStyle!!.setValue(LineStyle.KEY_MIN, newValue.toString())
                }
            }
        })
        val maxText = viewGroup.findViewById<EditText>(R.id.edit_text_max)
        // The maximum follows the same rules as the minimum, under KEY_MAX.
        value = lineStyle!!.getValue(LineStyle.KEY_MAX)
        if (StringUtils.hasText(value)) {
            NumberField.setValue(maxText, NumberParser.parse(value), NumberField.defaultFormat(), R.string.edit_field_max_value)
        } else {
            NumberField.setValue(maxText, 0.0, NumberField.defaultFormat(), R.string.edit_field_max_value)
        }
        maxText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        maxText.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                val newValue = NumberField.read(maxText, NumberField.defaultFormat())
                if (newValue == 0.0) {
                    lineStyle!!.setValue(LineStyle.KEY_MAX, null)
                } else {
                    lineStyle!!.setValue(LineStyle.KEY_MAX, newValue.toString())
                }
            }
        })

        // is either manual or automatic
        setupRadio(viewGroup, LineStyle.KEY_ALTITUDE)
        // Shows the editor. The back listener in createDialog2 returns from it to child 1.
        containerFlipper.displayedChild = 2
    }

    /**
     * Setup editor for slope  coloring
     */
    private fun setupSlopeEditor() {
        val viewGroup = containerFlipper.getChildAt(2) as ViewGroup
        AnimationUtils.animate(viewGroup, false)
        View.inflate(context!!, R.layout.view_line_style_coloring_base, viewGroup)

        // setup edit text views
        val minText = viewGroup.findViewById<EditText>(R.id.edit_text_min)
        // Slope limits are stored as percent numbers and shown as fractions; for example, a stored
        // "15" becomes 0.15 for setPercent. A missing value is passed as NaN.
        val minValue = lineStyle!!.getValue(LineStyle.KEY_SLOPE_MIN)
        if (StringUtils.hasText(minValue)) {
            minText.setPercent(minValue!!.toDouble() / 100.0, NumberField.percentFormat())
        } else {
            minText.setPercent(Double.NaN, NumberField.percentFormat())
        }
        minText.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                // Reverses the scaling: a parsed 0.15 is stored as "15.0". An invalid parse clears
                // the key. Unlike the altitude editor, zero is stored here.
                val parsedValue = minText.getPercent(NumberField.percentFormat())
                if (parsedValue.isValid()) {
                    lineStyle!!.setValue(LineStyle.KEY_SLOPE_MIN, (parsedValue * 100.0).toString())
                } else {
                    lineStyle!!.setValue(LineStyle.KEY_SLOPE_MIN, null)
                }
            }
        })
        val maxText = viewGroup.findViewById<EditText>(R.id.edit_text_max)
        // The maximum uses the same percent scaling under KEY_SLOPE_MAX.
        val maxValue = lineStyle!!.getValue(LineStyle.KEY_SLOPE_MAX)
        if (StringUtils.hasText(maxValue)) {
            maxText.setPercent(maxValue!!.toDouble() / 100.0, NumberField.percentFormat())
        } else {
            maxText.setPercent(Double.NaN, NumberField.percentFormat())
        }
        maxText.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                val parsedValue = maxText.getPercent(NumberField.percentFormat())
                if (parsedValue.isValid()) {
                    lineStyle!!.setValue(LineStyle.KEY_SLOPE_MAX, (parsedValue * 100.0).toString())
                } else {
                    lineStyle!!.setValue(LineStyle.KEY_SLOPE_MAX, null)
                }
            }
        })

        // is either manual or automatic
        setupRadio(viewGroup, LineStyle.KEY_SLOPE)
        // Shows the editor, the same as at the end of the altitude setup.
        containerFlipper.displayedChild = 2
    }

    /**
     * Setup auto/manual radio group
     *
     * @param viewGroup parent editor
     * @param key auto/manual key
     */
    private fun setupRadio(viewGroup: ViewGroup, key: String) {
        // Automatic is added first and manual second. A group value of 1 is treated as manual, and
        // the key stores the string true or false.
        val radio = RadioGroupSet()
        radio.add(viewGroup.findViewById(R.id.radio_button_automatic))
        val manualRadio = viewGroup.findViewById<RadioButton>(R.id.radio_button_manual)
        radio.add(manualRadio)
        radio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The min and max fields are enabled only when the clicked button is the manual
                // one; this runs on clicks.
                viewGroup.findViewById<View>(R.id.edit_text_min).setEnabled(view == manualRadio)
                viewGroup.findViewById<View>(R.id.edit_text_max).setEnabled(view == manualRadio)
                lineStyle!!.setValue(key, (radio.getValue() == 1).toString())
            }
        })
        // A stored value that parses as true starts the group on manual (1); anything else starts
        // it on automatic (0).
        radio.setValue(if (NumberParser.parseBoolean(lineStyle!!.getValue(key))) 1 else 0)
        containerFlipper.displayedChild = 2
    }

    /**
     * Recomputes enablement as a chain. Base or symbol on enables coloring and width. Only base
     * enables the outline checkbox, and the outline picker needs that checkbox both enabled and
     * checked. For example, with base off and symbol on, the outline picker is disabled even if
     * outline is checked.
     */
    override fun updateEnabledStates() {
        val baseEnabled = baseCheckBox.isEnabled && baseCheckBox.isChecked
        val symbolEnabled = symbolCheckBox.isEnabled && symbolCheckBox.isChecked
        basePicker.setEnabled(baseEnabled)
        symbolPicker.setEnabled(symbolEnabled)
        symbolTypeSpinner.setEnabled(symbolEnabled)
        coloringSpinner.setEnabled(baseEnabled || symbolEnabled)
        // Must follow the coloringSpinner.setEnabled above, because it reads that spinner's new
        // state.
        coloringEditButton.setEnabled(coloringSpinner.isEnabled && isAltitudeOrSlope())
        widthPanel.setEnabled(baseEnabled || symbolEnabled)
        outlineCheckBox.setEnabled(baseEnabled)
        // Computed after the outline checkbox's enabled state is set, so a disabled checkbox
        // always disables the picker.
        val outlineEnabled = outlineCheckBox.isEnabled && outlineCheckBox.isChecked
        outlinePicker.setEnabled(outlineEnabled)
        // Fill is only available with SIMPLE coloring. Switching to BY_SPEED disables the fill
        // checkbox and picker but keeps the checked state, which buildStyle still writes.
        fillCheckBox.setEnabled(lineStyle!!.coloring == LineStyle.Coloring.SIMPLE)
        val fillEnabled = fillCheckBox.isEnabled && fillCheckBox.isChecked
        fillPicker.setEnabled(fillEnabled)
        // Always the last step, so the preview reflects the new states and values.
        updateOverview()
    }

    private fun updateOverview() {
        // Rebuilds the style from the controls, which also updates lineStyle, and hands it to the
        // preview.
        overview.setStyle(buildStyle(), false)
    }

    /**
     * Shared by the base, symbol, outline and fill checkboxes, since each change can alter which
     * controls are enabled.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateEnabledStates()
    }
}
