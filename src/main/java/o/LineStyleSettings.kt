/*
 * Holds the navigation line appearance: a mode choosing base, advanced or track style, a base
 * color and width, and an advanced line style, each stored in PreferenceStore under a fixed key.
 * restore and save read and write the same keys. onChanged refreshes the menu and the layer of the
 * visible current map item. LineStyleFragment builds a dialog with a radio group, color picker,
 * width field and advanced preview. The preview opens LineStyleEditor, gets its result back
 * through EventBus, and confirming copies every control into this settings object.
 */
package o

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

class LineStyleSettings() : Collector(R.string.pref_nav_line_style, R.string.pref_nav_line_style_desc, "KEY_PREF_NAVIGATION_LINE_STYLE") {

	var mode: Style = Style.BASE
		private set

	// settings for base line style
	var color: Int = Color.argb(200, 255, 0, 255)
		private set
	var width: Float = 14f
		private set
	// settings for advanced line style
	var lineStyle: LineStyleSource = Type.BEZIER.createDefault().toLineStyle()!!

	init {
		// Loading runs after the field initializers above, and restore passes those values as
		// fallbacks for keys with no stored value.
		loadFrom(PreferenceStore.getDefault())
	}

	/**
	 * Declaration order matters: the dialog adds radio buttons as base, advanced, track, and the
	 * ordinal indexes them in both directions.
	 */
	enum class Style {
		BASE,
		ADVANCED,
		TRACK
	}

	override fun restore(pp: PreferenceStore) {
		mode = IntParser.parseEnum(Style::class.java, pp.getValue("KEY_S_NAVIGATION_LINE_MODE", mode.name), mode)
		color = pp.getValue("KEY_I_NAVIGATION_LINE_COLOR", color).toInt()
		// Width is stored as a string under a separate key, while color is stored as a number.
		width = IntParser.parseFloat(pp.getValue("KEY_S_NAVIGATION_LINE_WIDTH_2", width.toString()))
		val ba = pp.getBytes("KEY_B_NAVIGATION_LINE_ADVANCED")
		// An empty array means no advanced style was saved, so the default Bezier style stays.
		if (ba.isNotEmpty()) {
			lineStyle = LineStyleSource().also { it.read(ba) }
		}
	}

	override fun save(pp: PreferenceStore) {
		pp.put("KEY_S_NAVIGATION_LINE_MODE", mode.name)
		pp.put("KEY_I_NAVIGATION_LINE_COLOR", color)
		pp.put("KEY_S_NAVIGATION_LINE_WIDTH_2", width.toString())
		pp.put("KEY_B_NAVIGATION_LINE_ADVANCED", lineStyle.getAsBytes())
	}

	/**
	 * Only a visible current map item gets its layer refreshed; a hidden item or no item skips
	 * that step.
	 */
	override fun onChanged() {
		// force menu update
		TextSizer.invalidateMenu()

		// force current layer update
		AppContext3.activity().currentMapItem()?.let if1@ { mapItem ->
			if (!mapItem.isVisible()) {
				return@if1
			}

			AppContext3.mapView().layerFor(mapItem.getId())?.refresh()
		}
	}

	override fun title(): CharSequence {
		return when (mode) {
			Style.BASE -> TextResources.getString(R.string.pref_nav_line_style_basic)
			Style.ADVANCED -> TextResources.getString(R.string.pref_nav_line_style_custom)
			Style.TRACK -> TextResources.getString(R.string.pref_nav_line_style_keep_orig)
		}
	}

	override fun createFragment(screen: SettingsScreen): SettingsFragment<*> {
		return LineStyleFragment()
	}

	class LineStyleFragment : SettingsFragment<LineStyleSettings>() {

		private lateinit var advancedView: LineStyleView

		override fun onAttach(context: Context) {
			super.onAttach(context)
			// Registration lasts from attach to detach, covering the time when the editor's result
			// can reach onEvent.
			EventBus.getDefault().register(this)
		}

		override fun onDetach() {
			super.onDetach()

			EventBus.getDefault().unregister(this)
		}

		@SuppressLint("InflateParams")
		override fun onCreateView(bundle: Bundle?, settings: LineStyleSettings): CustomDialog {
			// inflate and modify view
			val view = View.inflate(requireContext(), R.layout.pref_navigation_line_style, null)
			val llBaseSettingColor = view.findViewById<LinearLayout>(R.id.linear_layout_base_color)
			val llBaseSettingWidth = view.findViewById<LinearLayout>(R.id.linear_layout_base_width)

			// color picker for base style
			val cpColorBase = FontResolver.createColorPicker(null, llBaseSettingColor, R.id.color_picker_base, settings.color)

			// width picker for base style
			val etBaseWidth = view.findViewById<EditText>(R.id.edit_text_base_line_width)
			etBaseWidth.setText(settings.width.toString())
			TextInputUtils.setEndDrawable(etBaseWidth, R.drawable.ic_label_pixel)
			etBaseWidth.setInputType(InputType.TYPE_CLASS_NUMBER)

			// color button for advanced style
			advancedView = view.findViewById<LineStyleView>(R.id.line_style_advanced).also {
				// The preview starts from the saved advanced style; onConfirm later reads the
				// style back from this view, not from settings.
				it.setStyle(PolylineStyle().also { it.setLineStyle(settings.lineStyle) }, false)
				it.setOnClickListener { v ->
					onColorClick(this, v)
				}
			}

			// style selector
			val llGroup = RadioGroupHelper()
			// Index 0 is BASE, 1 is ADVANCED and 2 is TRACK; select(mode.ordinal) and
			// values()[selectedIndex()] both depend on this order.
			llGroup.add(view.findViewById<View>(R.id.radio_button_style_base) as RadioButton)
			llGroup.add(view.findViewById<View>(R.id.radio_button_style_advanced) as RadioButton)
			llGroup.add(view.findViewById<View>(R.id.radio_button_style_track) as RadioButton)
			llGroup.setOnChangeListener { v ->
				onStyleSelected(llBaseSettingColor, llBaseSettingWidth, this, v)
			}
			// Selecting here fires the change listener, so the enabled state of the controls
			// matches the saved mode when the dialog opens.
			llGroup.select(settings.mode.ordinal)

			return CustomDialog.Builder(requireContext(), true)
					.setSize(CustomDialog.Size.MIDDLE)
					.setTitle(R.string.pref_nav_line_style, R.drawable.ic_palette)
					.setContent(view, true)
					.setPositiveAction { dialog ->
						onConfirm(settings, llGroup, cpColorBase, etBaseWidth, this, dialog)
					}
					.build()
		}

		private fun onColorClick(fragment: LineStyleFragment, v: View) {
			// The request code must match the one checked in onEvent, or the edited style is never
			// applied to the preview.
			LineStyleEditor.start(ActivityTracker.createEnd()!!, 20306, fragment.advancedView.getStyle()!!,
					-1L, false, true, false)
		}

		private fun onStyleSelected(llBaseSettingColor: LinearLayout, llBaseSettingWidth: LinearLayout,
									fragment: LineStyleFragment, v: View) {
			when {
				// Each branch enables only the controls of the chosen style; track mode leaves all
				// of them disabled.
				v.id == R.id.radio_button_style_base -> {
					ViewUtils.setEnabled(llBaseSettingColor, true)
					ViewUtils.setEnabled(llBaseSettingWidth, true)
					fragment.advancedView.setEnabled(false)
				}
				v.id == R.id.radio_button_style_advanced -> {
					ViewUtils.setEnabled(llBaseSettingColor, false)
					ViewUtils.setEnabled(llBaseSettingWidth, false)
					fragment.advancedView.setEnabled(true)
				}
				v.id == R.id.radio_button_style_track -> {
					ViewUtils.setEnabled(llBaseSettingColor, false)
					ViewUtils.setEnabled(llBaseSettingWidth, false)
					fragment.advancedView.setEnabled(false)
				}
			}
		}

		private fun onConfirm(settings: LineStyleSettings, llGroup: RadioGroupHelper, cpColorBase: ColorPicker,
							  etBaseWidth: EditText, fragment: LineStyleFragment, dialog: DialogInterface) {

			// read style
			settings.mode = Style.values()[llGroup.selectedIndex()]

			// read basic style
			settings.color = cpColorBase.getColor()
			// Values not above zero are rejected: entering 0 keeps the previous width, for example
			// 14.
			settings.width = IntParser.parseFloat(etBaseWidth.text).let {
				if (it > 0.0f) it else settings.width
			}

			// read advanced style
			val opllos = fragment.advancedView.getStyle()!!
			// This takes edits returned by LineStyleEditor, because onEvent already put them into
			// the preview.
			settings.lineStyle = opllos.lineStyle()!!

			// dismiss dialog
			fragment.dismiss()
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		fun onEvent(event: ActivityEvents.ResultEvent) {
			// Cancelled results and other request codes leave the preview unchanged.
			if (event.requestCode() == 20306 && event.resultCode() == Activity.RESULT_OK) {
				val newStyle = LineStyleEditor.parseResult(event.data())
				advancedView.setStyle(newStyle, false)
			}
		}
	}

	companion object
}
