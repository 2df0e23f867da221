/*
 * Stores and edits the line style used to draw the navigation route, in one of three modes: a
 * simple color and width, a full advanced line style, or the track's own style.
 * PrefNavigationLineStyle reads its fields from AppSettings in onLoad and writes them back in
 * onSave, with the advanced style kept as a byte array. Its PrefDialog fills a view from these
 * fields, shows the color and width rows only in base mode, and opens LineStyleEditDialog to edit
 * the advanced style. The edited style returns as an activity-result event over EventBus, which
 * the dialog listens to only between onAttach and onDetach. When the dialog is dismissed, it
 * copies every control back into the preference and calls notifyValueChanged.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import o.FabHelper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.data.tracks.style.LineStyleEditDialog

import o.ActivityBase
import o.ActivityProvider
import o.LineStyle as AdvancedLineStyle
import o.AppContext
import o.AppSettings
import o.BasePreference
import common.ColorPicker
import o.EventBusEvents
import o.LineStyleView as LineStyleOverview
import o.NumberParser
import common.RadioGroupSet
import o.ResourceUtils
import o.TrackDefaults
import o.TrackStyle
import common.setLeftIcon

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrefNavigationLineStyle : BasePreference(
        R.string.pref_nav_line_style,
        R.string.pref_nav_line_style_desc,
        "KEY_PREF_NAVIGATION_LINE_STYLE") {

    /**
     * The dialog maps radio buttons to modes through the ordinal (checkedIndex = ordinal,
     * values()[checkedIndex]), so these constants must stay in the same order as the buttons are
     * added: base, advanced, track.
     */
    enum class LineStyleMode {
        BASE,
        ADVANCED,
        TRACK
    }

    var styleMode = LineStyleMode.BASE
        private set

    /**
     * Default when nothing is stored is magenta with alpha 200 of 255.
     */
    var color = Color.argb(200, 255, 0, 255)
        private set

    var width: Float = 14.0f
        private set

    /**
     * Starts from the line style in TrackDefaults, and the !! throws if that is null; onLoad
     * replaces it only when stored bytes exist.
     */
    var advancedStyle: AdvancedLineStyle = TrackDefaults.get().lineStyle!!
        set(advancedStyle) {
            field = advancedStyle
        }

    init {
        // Passes the app-wide AppSettings instance to the base class when the preference is
        // created.
        setSettings(AppSettings.instance)
    }

    override fun onLoad(settingsEx: AppSettings) {
        // The current mode serves both as the default stored name and as the fallback passed to
        // parseEnum.
        styleMode = NumberParser.parseEnum(LineStyleMode::class.java,
                settingsEx.getValue("KEY_S_NAVIGATION_LINE_MODE", styleMode.name),
                styleMode)
        color = settingsEx.getValue("KEY_I_NAVIGATION_LINE_COLOR", color)
        // Width is kept as a string, so 14.0f is saved as "14.0" and parsed back to 14.0f.
        width = NumberParser.parseFloat(settingsEx.getValue("KEY_S_NAVIGATION_LINE_WIDTH_2", width.toString()))

        // load style
        settingsEx.getBytes("KEY_B_NAVIGATION_LINE_ADVANCED").takeIf { it.isNotEmpty() }?.also {
            // An empty byte array leaves the default style in place; otherwise a fresh style is
            // filled from the stored bytes.
            advancedStyle = AdvancedLineStyle().apply {
                setFromByteArray(it)
            }
        }
    }

    /**
     * All four values are written whatever the mode, so a color, width or advanced style set
     * earlier survives a switch to another mode.
     */
    override fun onSave(settingsEx: AppSettings) {
        settingsEx.putValue("KEY_S_NAVIGATION_LINE_MODE", styleMode.name)
        settingsEx.putValue("KEY_I_NAVIGATION_LINE_COLOR", color)
        settingsEx.putValue("KEY_S_NAVIGATION_LINE_WIDTH_2", width.toString())
        settingsEx.putBytes("KEY_B_NAVIGATION_LINE_ADVANCED", advancedStyle.toByteArray())
    }

    override fun onAction() {
        // Only a route that is actively guided is stopped (the guidance along a track of the app's
        // guidance manager).
        // stop guiding if running
        AppContext.guidance
                .takeIf { it.trackOrNull() != null }
                ?.stopGuidance()
    }

    /**
     * The summary names only the selected mode, not its color, width or style.
     */
    override fun getSummary(): CharSequence? {
        return when (styleMode) {
            LineStyleMode.BASE -> ResourceUtils.getS(R.string.pref_nav_line_style_basic)
            LineStyleMode.ADVANCED -> ResourceUtils.getS(R.string.pref_nav_line_style_custom)
            LineStyleMode.TRACK -> ResourceUtils.getS(R.string.pref_nav_line_style_keep_orig)
        }
    }

    /**
     * Returns a new PrefDialog on each call.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<PrefNavigationLineStyle> {
        return PrefDialog()
    }

    /**
     * Dialog of class [PrefNavigationLineStyle].
     */
    class PrefDialog : PrefDialogUi<PrefNavigationLineStyle>() {

        /** Line style overview reference.  */
        private lateinit var lsOverview: LineStyleOverview

        /**
         * Hands the work to buildView.
         */
        override fun createContent(bundle: Bundle?, factory: PrefNavigationLineStyle): CustomDialog {
            return buildView(bundle, factory as PrefNavigationLineStyle)
        }

        override fun onAttach(ctx: Context) {
            super.onAttach(ctx)
            // Registering lets onEvent receive the result of LineStyleEditDialog; onDetach
            // unregisters, so the two calls must stay paired.
            EventBus.getDefault().register(this)
        }

        override fun onResume() {
            super.onResume()
        }

        override fun onDetach() {
            EventBus.getDefault().unregister(this)
            super.onDetach()
        }

        /**
         * Builds the view, fills each control from the preference, and returns a dialog whose
         * dismiss listener writes the controls back. It also sets lsOverview, which onEvent relies
         * on.
         */
        protected fun buildView(bundle: Bundle?, factory: PrefNavigationLineStyle): CustomDialog {
            // prepare view
            val v = View.inflate(requireContext(), R.layout.pref_navigation_line_style, null)
            val llBaseColor = v.findViewById<LinearLayout>(R.id.linear_layout_base_color)
            val llBaseWidth = v.findViewById<LinearLayout>(R.id.linear_layout_base_width)

            // base style
            val cpBaseColor = ColorPicker(llBaseColor, null, factory.color)
            // The keyboard is set to numbers without the decimal flag, while the starting text
            // comes from the float's toString, for example "14.0".
            val etBaseWidth = v.findViewById<EditText>(R.id.edit_text_base_line_width).apply {
                setText(factory.width.toString())
                setLeftIcon(R.drawable.ic_label_pixel)
                inputType = InputType.TYPE_CLASS_NUMBER
            }

            // advanced style
            lsOverview = v.findViewById(R.id.line_style_advanced)
            lsOverview.apply {
                // The overview displays a TrackStyle, so the advanced line style is wrapped in a
                // new one; on dismiss only its lineStyle is read back.
                val ts = TrackStyle().apply {
                    lineStyle = factory.advancedStyle
                }
                setStyle(ts, false)
                // Edits whatever style the overview currently shows, under ACT_ID so onEvent can
                // pick out the reply.
                setOnClickListener {
                    LineStyleEditDialog.show(ActivityProvider.current()!!, ACT_ID, lsOverview.style!!,
                            -1L, false, true, false)
                }
            }

            // Buttons are added in LineStyleMode order, so a button's index equals its mode's
            // ordinal.
            val rgsStyle = RadioGroupSet().apply {
                addButton(v.findViewById(R.id.radio_button_style_base))
                addButton(v.findViewById(R.id.radio_button_style_advanced))
                addButton(v.findViewById(R.id.radio_button_style_track))

                // listen to changes and show/hide unneeded
                setOnCheckedChange { view ->
                    when (view.id) {
                        R.id.radio_button_style_base -> {
                            // show basic style
                            FabHelper.setVisible(llBaseColor, true)
                            FabHelper.setVisible(llBaseWidth, true)

                            // The preview, and with it the editor, is enabled only in ADVANCED
                            // mode.
                            lsOverview.setEnabled(false)
                        }

                        R.id.radio_button_style_advanced -> {
                            // hide basic style
                            FabHelper.setVisible(llBaseColor, false)
                            FabHelper.setVisible(llBaseWidth, false)

                            lsOverview.setEnabled(true)
                        }

                        R.id.radio_button_style_track -> {
                            // hide basic style
                            FabHelper.setVisible(llBaseColor, false)
                            FabHelper.setVisible(llBaseWidth, false)

                            lsOverview.setEnabled(false)
                        }
                    }
                }

                // set values
                checkedIndex = factory.styleMode.ordinal
            }

            // build dialog
            return CustomDialog.Builder(requireContext(), true)
                    .setPosition(CustomDialog.Position.MIDDLE)
                    .setTitle(R.string.pref_nav_line_style, R.drawable.ic_palette)
                    .setView(v, true)
                    .setOnDismissListener {

                        // Maps the index back to a mode by ordinal; the third button (index 2)
                        // gives TRACK.
                        val styleMode = LineStyleMode.values()[rgsStyle.checkedIndex]
                        factory.styleMode = styleMode

                        // Color and advanced style are saved even when another mode is chosen.
                        factory.color = cpBaseColor.color

                        // Only a positive parsed width replaces the old one; entering 0 keeps the
                        // previous width.
                        NumberParser.parseFloat(etBaseWidth.text.toString()).takeIf { it > 0 }
                                ?.also {
                                    factory.width = it
                                }
                        // The style shown in the overview, possibly replaced by onEvent, becomes
                        // the stored advanced style.
                        factory.advancedStyle = lsOverview.style!!.lineStyle!!
                        // Called once per dismiss, after every field has been set.
                        notifyValueChanged()
                    }
                    .create()
        }

        /**
         * Receive line style.
         */
        @Suppress("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: EventBusEvents.ActivityResultEvent) {
            // check correct ID
            if (event.requestCode != ACT_ID || event.resultCode != Activity.RESULT_OK) {
                // Results for other request codes and cancelled edits are ignored.
                return
            }

            // set data
            val style = LineStyleEditDialog.getResultStyle(event.data)
            // Only the preview changes here; the preference takes the style when the dialog is
            // dismissed.
            lsOverview.setStyle(style, false)
        }
    }

    /**
     * ACT_ID links the editor launch in buildView to the result filter in onEvent.
     */
    companion object {

        /** Line style ACT ID.  */
        private const val ACT_ID = 20306
    }
}
