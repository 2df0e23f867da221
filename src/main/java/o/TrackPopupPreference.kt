/*
 * Holds the settings for what a track popup shows: a small-labels mode and eleven on/off flags.
 * load fills each field from PrefsStore and save writes them back under the same keys. Holder
 * builds a dialog of checkboxes and a spinner from the current values. Each user change is written
 * straight into the preference's private fields, then refresh() is called. The field initializers
 * act as the defaults whenever a key is missing.
 */
package o

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import com.dradenia.locus.core.R

/**
 * The key passed here is separate from the per-field keys used in load and save.
 */
class TrackPopupPreference : BasePreference(R.string.pref_track_label_content, R.string.pref_track_label_content_desc,
	"PREF_MAP_TRACKS_POPUP") {

	/**
	 * Holds the selected spinner position. Stored values follow the item order built in Holder: 0
	 * = do not show, 1 = simple, 2 = complex. It must stay within 0..2 because buildPopup indexes
	 * the three-item array with it.
	 */
	private var smallLabelsMode = 0

	private var showDistTime: Boolean = false

	/**
	 * These initial values are the defaults: load passes each field as its own fallback, so a
	 * fresh install keeps them.
	 */
	private var details: Boolean = true
	private var trackpoint: Boolean = true
	private var showOnChart: Boolean = false
	private var analyze: Boolean = false
	private var edit: Boolean = false
	private var editOnMap: Boolean = true
	private var routePlanner: Boolean = true
	private var navigation: Boolean = true
	private var hide: Boolean = true
	private var delete: Boolean = false

	/**
	 * Advanced mode is read once from PrefsStore when the object is constructed, not on each load.
	 */
	init {
		// check advanced mode
		setAdvancedMode(PrefsStore.isAdvanced())
	}

	override fun load(prefs: PrefsStore) {
		// Each read passes the current field value as the fallback, so an absent key leaves the
		// field unchanged. The int read is converted with toInt() before it is assigned.
		smallLabelsMode = prefs["KEY_I_MAP_TRACK_POPUP_SMALL_LABELS", smallLabelsMode].toInt()
		showDistTime = prefs["KEY_B_MAP_TRACK_POPUP_SHOW_DIST_TIME", showDistTime]
		// content setting
		details = prefs["KEY_B_MAP_TRACK_POPUP_DETAILS", details]
		trackpoint = prefs["KEY_B_MAP_TRACK_POPUP_TRACKPOINT", trackpoint]

		showOnChart = prefs["KEY_B_MAP_TRACK_POPUP_SHOW_ON_CHART", showOnChart]
		analyze = prefs["KEY_B_MAP_TRACK_POPUP_ANALYZE", analyze]
		edit = prefs["KEY_B_MAP_TRACK_POPUP_EDIT", edit]
		editOnMap = prefs["KEY_B_MAP_TRACK_POPUP_EDIT_ON_MAP", editOnMap]
		routePlanner = prefs["KEY_B_MAP_TRACK_POPUP_ROUTE_PLANNER", routePlanner]
		navigation = prefs["KEY_B_MAP_TRACK_POPUP_NAVIGATION_GUIDANCE", navigation]

		hide = prefs["KEY_B_MAP_TRACK_POPUP_HIDE", hide]
		delete = prefs["KEY_B_MAP_TRACK_POPUP_DELETE", delete]
	}

	override fun save(prefs: PrefsStore) {
		// Keys must match load exactly; renaming one on only one side silently drops the stored
		// value on the next load.
		prefs.put("KEY_I_MAP_TRACK_POPUP_SMALL_LABELS", smallLabelsMode)
		prefs.put("KEY_B_MAP_TRACK_POPUP_SHOW_DIST_TIME", showDistTime)
		// content setting
		prefs.put("KEY_B_MAP_TRACK_POPUP_DETAILS", details)
		prefs.put("KEY_B_MAP_TRACK_POPUP_TRACKPOINT", trackpoint)
		prefs.put("KEY_B_MAP_TRACK_POPUP_SHOW_ON_CHART", showOnChart)
		prefs.put("KEY_B_MAP_TRACK_POPUP_ANALYZE", analyze)
		prefs.put("KEY_B_MAP_TRACK_POPUP_EDIT", edit)
		prefs.put("KEY_B_MAP_TRACK_POPUP_EDIT_ON_MAP", editOnMap)
		prefs.put("KEY_B_MAP_TRACK_POPUP_ROUTE_PLANNER", routePlanner)
		prefs.put("KEY_B_MAP_TRACK_POPUP_NAVIGATION_GUIDANCE", navigation)
		prefs.put("KEY_B_MAP_TRACK_POPUP_HIDE", hide)
		prefs.put("KEY_B_MAP_TRACK_POPUP_DELETE", delete)
	}

	/**
	 * The host is not used; a new Holder is created on each call.
	 */
	override fun createHolder(host: ScreenHost): PopupHolder<*> {
		return Holder()
	}

	/**
	 * Read-only accessors; the fields change only in load and in Holder's listeners, which can
	 * reach the private setters as a nested class.
	 */
	fun getSmallLabelsMode(): Int {
		return smallLabelsMode
	}

	fun isShowDistTime(): Boolean {
		return showDistTime
	}

	fun isDetails(): Boolean {
		return details
	}

	fun isTrackpoint(): Boolean {
		return trackpoint
	}

	fun isShowOnChart(): Boolean {
		return showOnChart
	}

	fun isAnalyze(): Boolean {
		return analyze
	}

	fun isEdit(): Boolean {
		return edit
	}

	fun isEditOnMap(): Boolean {
		return editOnMap
	}

	fun isRoutePlanner(): Boolean {
		return routePlanner
	}

	fun isNavigation(): Boolean {
		return navigation
	}

	fun isHide(): Boolean {
		return hide
	}

	fun isDelete(): Boolean {
		return delete
	}

	/**
	 * Class responsible for popup content
	 */
	class Holder : PopupHolder<TrackPopupPreference>(), CompoundButton.OnCheckedChangeListener {

		/**
		 * Assigned in buildPopup; bindRow and every lateinit box below must only be used after the
		 * layout has been inflated there.
		 */
		private lateinit var rootView: View
		private lateinit var showDistTimeBox: CheckBox

		// content view
		private lateinit var detailsBox: CheckBox
		private lateinit var trackpointBox: CheckBox
		private lateinit var showOnChartBox: CheckBox
		private lateinit var analyzeBox: CheckBox
		private lateinit var editBox: CheckBox
		private lateinit var editOnMapBox: CheckBox
		private lateinit var routePlannerBox: CheckBox
		private lateinit var navigationBox: CheckBox
		private lateinit var hideBox: CheckBox
		private lateinit var deleteBox: CheckBox

		/**
		 * The cast requires the caller to pass this TrackPopupPreference; any other BasePreference
		 * throws ClassCastException.
		 */
		override fun build(savedInstanceState: Bundle?, preference: BasePreference): PopupDialog {
			return buildPopup(savedInstanceState, preference as TrackPopupPreference)
		}

		@SuppressLint("InflateParams")
		protected fun buildPopup(savedInstanceState: Bundle?, pref: TrackPopupPreference): PopupDialog {
			// Inflated without a parent, which is why InflateParams is suppressed; the PopupDialog
			// builder receives it later.
			rootView = View.inflate(context, R.layout.pref_map_track_popup, null)

			// small labels mode
			val vSpinner = rootView.findViewById<View>(R.id.spinner_labels_mode) as Spinner

			// show distance and time to gps
			showDistTimeBox = rootView.findViewById<View>(R.id.checkbox_show_dist_gps_time) as CheckBox
			// One checkbox covers two items, so its label joins both strings with ", ".
			showDistTimeBox.text = Res.getString(R.string.distance_to_gps) + ", " + Res.getString(R.string.recorded_time)
			showDistTimeBox.isChecked = pref.isShowDistTime()
			// The listener is attached after the initial check state is set, so loading values
			// does not trigger onCheckedChanged or refresh().
			showDistTimeBox.setOnCheckedChangeListener(this)

			// show details
			detailsBox = bindRow(R.id.image_view_details, R.id.checkbox_details, R.drawable.ic_info, pref.isDetails())

			// show trackpoint
			trackpointBox = bindRow(R.id.image_view_trackpoint, R.id.checkbox_trackpoint, R.drawable.ic_point_info, pref.isTrackpoint())

			// show on chart
			showOnChartBox = bindRow(R.id.image_view_show_on_chart, R.id.checkbox_show_on_chart, R.drawable.ic_chart, pref.isShowOnChart())

			// show analyze
			analyzeBox = bindRow(R.id.image_view_analyze, R.id.checkbox_analyze, R.drawable.ic_statistic, pref.isAnalyze())

			// show edit
			editBox = bindRow(R.id.image_view_edit, R.id.checkbox_edit, R.drawable.ic_edit, pref.isEdit())

			// show edit on map
			editOnMapBox = bindRow(R.id.image_view_edit_on_map, R.id.checkbox_edit_on_map, R.drawable.ic_edit_track_on_map, pref.isEditOnMap())

			// show route planner
			routePlannerBox = bindRow(R.id.image_view_route_planner, R.id.checkbox_route_planner, R.drawable.ic_edit_track_on_map, pref.isRoutePlanner())

			// show navigation guidance
			navigationBox = bindRow(R.id.image_view_navigation_guidance, R.id.checkbox_navigation_guidance, R.drawable.ic_directions, pref.isNavigation())

			// show hide
			hideBox = bindRow(R.id.image_view_hide, R.id.checkbox_hide, R.drawable.ic_hide, pref.isHide())

			// show delete
			deleteBox = bindRow(R.id.image_view_delete, R.id.checkbox_delete, R.drawable.ic_delete, pref.isDelete())

			// build spinner adapter
			val items = arrayOf<CharSequence>(Res.getString(R.string.do_not_show), Res.getString(R.string.track_start_point_label_simple), Res.getString(R.string.track_start_point_label_complex))
			// setup spinner
			SpinnerUtils.setup(vSpinner, items, items[pref.getSmallLabelsMode()], object : AdapterView.OnItemSelectedListener {

				// The position is stored as the mode directly. For example, choosing the third
				// entry, the complex label, stores 2.
				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					pref.smallLabelsMode = position
					refresh()
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {}
			})

			// hide content setup if not supported
			if (!Res.getBoolean(R.bool.track_popup_setup_content)) {
				// When the resource flag is false, the headers and list are only hidden; the
				// checkboxes stay bound and still write through their listener.
				val vHeaderContent = rootView.findViewById<View>(R.id.header_basic_settings)
				FabHelper.hide(vHeaderContent)
				val vContent = rootView.findViewById<View>(R.id.header_context_menu)
				FabHelper.hide(vContent)
				val vContentList = rootView.findViewById<View>(R.id.view_group_context_menu)
				FabHelper.hide(vContentList)
			}

			// build dialog
			val b = PopupDialog.Builder(context, true)
			// The dialog header reuses the preference's label string.
			b.setHeader(R.string.pref_track_label_content, R.drawable.ic_settings_map)
			b.setContent(rootView, true)
			return b.build()
		}

		/**
		 * Bind and setup one row item
		 */
		private fun bindRow(viewIconId: Int, viewCheckboxId: Int, resourceIcon: Int, default: Boolean): CheckBox {
			// Sets the row icon and the initial check state, then attaches the shared listener, in
			// that order, for the same reason as the distance/time box above.
			val vIcon = rootView.findViewById<View>(viewIconId) as ImageView
			vIcon.setImageResource(resourceIcon)
			val vCheckbox = rootView.findViewById<View>(viewCheckboxId) as CheckBox
			vCheckbox.isChecked = default
			vCheckbox.setOnCheckedChangeListener(this)
			return vCheckbox
		}

		/**
		 * The pressed button is matched against the stored box references; an unmatched button
		 * changes nothing, but refresh() still runs after every change.
		 */
		override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
			val pref = getPreference() as TrackPopupPreference
			when (buttonView) {
				showDistTimeBox -> pref.showDistTime = isChecked
				detailsBox -> pref.details = isChecked
				trackpointBox -> pref.trackpoint = isChecked
				showOnChartBox -> pref.showOnChart = isChecked
				analyzeBox -> pref.analyze = isChecked
				editBox -> pref.edit = isChecked
				editOnMapBox -> pref.editOnMap = isChecked
				routePlannerBox -> pref.routePlanner = isChecked
				navigationBox -> pref.navigation = isChecked
				hideBox -> pref.hide = isChecked
				deleteBox -> pref.delete = isChecked
			}
			refresh()
		}
	}

	companion object {

		const val DEFAULT_MODE = 8
	}
}
