package com.dradenia.locus.features.mainActivity.views

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.widget.TextView
import com.dradenia.locus.core.R
import common.DrawableProvider
import o.AppCore
import o.AppInfo
import o.BatteryState
import o.ClipboardUtils
import o.CoordinatesFormatter
import o.CustomMapRegistry
import o.IconFactory as DrawableBuilder
import o.Drawables
import o.EventBusProvider
import org.greenrobot.eventbus.Subscribe as EventHandler
import o.MapFileBase as FileMap
import o.DisplayFormatter as Formats
import o.Location2 as GeoLocation
import o.GpsSourceManager as GnssManager
import o.GpsEvents
import o.GuidanceEvents
import o.GuideUtils
import o.HtmlFormatter as HtmlUtils
import o.IconSize
import o.IntPreference
import o.LabelSettings
import androidx.lifecycle.DefaultLifecycleObserver as LifecycleCallbacks
import androidx.lifecycle.LifecycleOwner as LifecycleHost
import o.ListDialog
import o.ListItem
import o.LocationTracker as LocationState
import o.LocationUtils
import o.LogLevel
import o.BaseActivity as MainActivity
import o.MapListener
import o.MapSource
import o.mapSource
import o.mapScreen
import o.OnlineMap
import o.PointGuide
import o.ResourceUtils
import o.SunCalculator
import o.TextStyles
import o.ThemeColors
import o.TrackGuide
import o.TrackRecEvents as TrackRecordEvents
import o.TrackRecLayoutHelper as TrackRecording
import o.isPaused
import o.isRecording
import o.appendIcon
import o.gpsLocation
import o.knownLocation
import o.satellites
import o.visible
import o.appendStyled
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Class for displaying main informative and control panel.
 */
open class LabelInfoView(
	/** Current main activity **/
	private val activity: MainActivity,
	/** Main view to perform an action on it **/
	private val labelView: TextView,
	/** Available value for a current panel **/
	private val labels: IntArray
) : LifecycleCallbacks, MapListener {

	/** Current label index **/
	private val currentLabel: IntPreference

	private var textColor = ThemeColors.textColor()

	/** Handler for displaying information **/
	private val handler: Handler = Handler(Looper.getMainLooper())
	/**
	 * The label is read when the task runs, not when it is posted. A repeating label (time, sun,
	 * map) stops repeating as soon as another label is scheduled, because the pending post is
	 * replaced.
	 */
	private val updateTask = Runnable {
		showLabel(currentLabel.get())
	}

	/** Empty label text **/
	private var emptyText: CharSequence = ResourceUtils.string(R.string.empty_item)

	private var multiLine: Boolean = true
	private val separator: String
		get() {
			// In single-line mode, parts are joined with a comma.
			return if (!multiLine) ", " else "\n"
		}

	init {
		// at first get current default panel
		val i = ResourceUtils.integer(R.integer.top_app_bar_default_label)
		currentLabel = IntPreference("KEY_I_TOP_PANEL_LABEL", i)
		// A stored label missing from labels falls back to the first one. An empty labels array
		// makes first() throw.
		if (labels.contains(currentLabel.get())) {
			// do nothing
		} else {
			// select first available label
			currentLabel.set(labels.first())
		}

		// add label click listener
		labelView.setOnClickListener {
			activity.feedback.click(1)
			showLabelsDialog()
		}
		labelView.setOnLongClickListener {
			activity.feedback.longClick(1)
			copyCoordinates()
			true
		}
		activity.lifecycle.addObserver(this)
	}

	/**
	 * Register for events and map changes.
	 */
	override fun onStart(owner: LifecycleHost) {
		// Registration here must match the unregistration in onStop. Registering twice on the
		// EventBus throws.
		EventBusProvider.bus().register(this)
		activity.mapScreen.mapView()
			.addListener(this)
	}

	override fun onResume(owner: LifecycleHost) {
		// Each resume triggers a fresh draw of the current label.
		scheduleUpdate(100L)
	}

	override fun onStop(owner: LifecycleHost) {
		// The pending task is removed before unregistering, so no repeating label keeps updating
		// while the activity is stopped.
		handler.removeCallbacks(updateTask)
		EventBusProvider.bus().unregister(this)
		activity.mapScreen.mapView()
			.removeListener(this)
	}

	override fun onMapCenterChanged(center: GeoLocation, byUser: Boolean) {
		updateLabelIfNeeded(1/*COORDINATES*/)
	}

	override fun onMapSourceChanged(map: MapSource) {
		updateLabelIfNeeded(3/*MAP*/)
	}

	override fun onMapRefreshed(first: Boolean, second: Boolean) {
		updateLabelIfNeeded(3/*MAP*/)
	}

	/**
	 * Method called by Greenrobot EventBus - event about guidance.
	 */
	@EventHandler(threadMode = ThreadMode.MAIN)
	fun onEvent(event: GuidanceEvents.TargetChanged) {
		updateLabelIfNeeded(5/*GUIDANCE*/)
	}

	/**
	 * Method called by Greenrobot EventBus - event about guidance.
	 */
	@EventHandler(threadMode = ThreadMode.MAIN)
	fun onEvent(event: GuidanceEvents.Updated) {
		updateLabelIfNeeded(5/*GUIDANCE*/)
	}

	/**
	 * Method called by Greenrobot EventBus - event about guidance.
	 */
	@EventHandler(threadMode = ThreadMode.MAIN)
	fun onEvent(event: GuidanceEvents.Finished) {
		updateLabelIfNeeded(5/*GUIDANCE*/)
	}

	/**
	 * Method called by Greenrobot EventBus - event about GPS.
	 */
	@EventHandler(threadMode = ThreadMode.MAIN)
	fun onEvent(event: GpsEvents.StateChanged) {
		updateLabelIfNeeded(4/*GPS*/)
	}

	/**
	 * Method called by Greenrobot EventBus - event about track recording.
	 */
	@EventHandler(threadMode = ThreadMode.MAIN)
	fun onEvent(event: TrackRecordEvents.LabelEvent) {
		updateLabelIfNeeded(2/*TRACK_RECORD*/)
	}

	private fun copyCoordinates() {
		// only in case of coordinates
		if (currentLabel.get() == 1) {
			// The map center is always copied here, even when the label itself shows the last
			// location. Copying happens only while the coordinates label is current.
			val center = AppCore.mapContent().center()
			val target = getCoordinatesText(center.latitude(), center.longitude(), false) ?: ""
			ClipboardUtils.copy(
				activity, target
			)
		}
	}

	/**
	 * Open dialog with panel items.
	 */
	private fun showLabelsDialog() {
		// get list of actions
		val list = ArrayList<ListItem>()
		labels.forEach { id ->
			val e = createLabelItem(id)
			e.setChecked(id == currentLabel.get())
			list.add(e)
		}
		// create and show dialog
		val builder = ListDialog.Builder(activity, true).apply {
			setTitle(R.string.info)
		}
		ListDialog.show(builder, list) { item ->
			updateLabelIfNeeded(item.id.toInt(), true)
			true
		}
	}

	/**
	 * Generate for passed [type] corresponding dialog item.
	 */
	open fun createLabelItem(type: Int): LabelItem {
		val e = LabelItem(type)
		when (type) {
			0/*TITLE*/ -> {
				e.setTitle(ResourceUtils.string(R.string.title))
				e.setIconRes(R.drawable.ic_info)
			}
			1/*COORDINATES*/ -> {
				e.setTitle(ResourceUtils.string(R.string.coordinates))
				e.setIconRes(R.drawable.ic_coordinates)
			}
			2/*TRACK_RECORD*/ -> {
				e.setTitle(ResourceUtils.string(R.string.track_record))
				e.setIconRes(R.drawable.ic_track_record)
			}
			3/*MAP*/ -> {
				e.setTitle(ResourceUtils.string(R.string.map))
				e.setIconRes(R.drawable.ic_map)
			}
			4/*GPS*/ -> {
				e.setTitle(ResourceUtils.string(R.string.gps))
				e.setIconRes(R.drawable.ic_gps_on)
			}
			5/*GUIDANCE*/ -> {
				e.setTitle(ResourceUtils.string(R.string.guidance))
				e.setIconRes(R.drawable.ic_guide)
			}
			6/*TIME_BATTERY*/ -> {
				e.setTitle(ResourceUtils.string(R.string.time_battery))
				e.setIconRes(R.drawable.ic_info)
			}
			7/*SUN*/ -> {
				e.setTitle(ResourceUtils.string(R.string.sunrise) + "/" +
						ResourceUtils.string(R.string.sunset))
				e.setIconRes(R.drawable.ic_weather)
			}
			8/*CUSTOM_SCREEN*/ -> {
				e.setTitle(ResourceUtils.string(R.string.custom_screen))
				e.setIconRes(R.drawable.ic_question_circle)
			}
		}
		return e
	}

	/**
	 * Refresh label if passed [type] is (or was set as) the current one.
	 */
	private fun updateLabelIfNeeded(type: Int, force: Boolean = false) {
		// Events for a label that is not current are ignored. A forced call from the dialog
		// switches the label, stores it and redraws.
		if (selectLabel(type, force)) {
			scheduleUpdate(getUpdateDelay(currentLabel.get()))
		}
	}

	/**
	 * Check if passed [type] label could be selected.
	 *
	 * @param type identifier of label.
	 * @param set if value should be also set
	 */
	private fun selectLabel(type: Int, set: Boolean): Boolean {
		// check if this action needs to update current bar
		if (type != currentLabel.get()) {
			// check if we should really change value
			if (!set) {
				return false
			}
			currentLabel.set(type)
		}
		return true
	}

	/**
	 * Refresh view content.
	 */
	fun refresh() {
		scheduleUpdate(getUpdateDelay(currentLabel.get()))
	}

	/**
	 * Refresh view content; same as [refresh].
	 */
	fun refreshLabel() = refresh()

	@Synchronized
	private fun scheduleUpdate(delay: Long) {
		// Every pending post on this handler is cleared first, so at most one update is ever
		// queued and the latest delay wins. Bursts of events therefore collapse into one redraw.
		handler.removeCallbacksAndMessages(null)
		handler.postDelayed(updateTask, delay)
	}

	/**
	 * Method that update current text view label on the top of the screen.
	 */
	open fun showLabel(type: Int) {
		// Any failure while building a label is logged instead of propagating to the handler.
		try {
			// update current label content
			when (type) {
				0/*TITLE*/ -> showTitle()
				1/*COORDINATES*/ -> showCoordinates()
				2/*TRACK_RECORD*/ -> showTrackRecord()
				3/*MAP*/ -> showMap()
				4/*GPS*/ -> showGps()
				5/*GUIDANCE*/ -> showGuidance()
				6/*TIME_BATTERY*/ -> showTimeBattery()
				7/*SUN*/ -> showSun()
				8/*CUSTOM_SCREEN*/ -> showEmpty()
				else -> {
					// This exception is created only to give the warning a stack trace. It is
					// never thrown.
					val e = Exception()
					val logger = LogCategory.default
					if (logger.minPriority.priority <= LogLevel.WARN.priority) {
						Logger4.w(e, LogFormatter.format(logger, null),
								"updateLabelContent(), unsupported label type:$type")
					}
				}
			}
		} catch (e: Exception) {
			// log error only if it's required
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
				Logger4.e(e, LogFormatter.format(logger, null), "updateLabelContent()")
			}
		}
	}

	/** Show title label **/
	private fun showTitle() {
		val builder = SpannableStringBuilder()
		builder.appendStyled(AppInfo.title(), textStyle = 1)
		builder.append(separator)
		builder.appendStyled(AppInfo.subtitle(), alpha = 0.8f)
		updateLabel(null, builder, R.style.TextAppearance_MyTheme_Body1)
	}

	/** Show coordinates of map center or of last known location **/
	private fun showCoordinates() {
		val latitude: Double
		val longitude: Double
		val center = AppCore.mapContent().center()
		// The map center is used only when it is detached and valid. Otherwise the last known
		// location is shown.
		if (AppCore.mapContent().isCenterDetached() && LocationUtils.isValid(center)) {
			latitude = center.latitude()
			longitude = center.longitude()
		} else {
			val location = LocationState.lastLocation()
			latitude = location.latitude()
			longitude = location.longitude()
		}
		// print coordinates
		val latLonStr = (getCoordinatesText(latitude, longitude, multiLine) ?: "").ifEmpty {
			// inform about invalid bounds
			ResourceUtils.string(R.string.out_of_range)
		}
		updateLabel(null, HtmlUtils.fromHtml(latLonStr.toString()))
	}

	open fun getCoordinatesText(
		latitude: Double,
		longitude: Double,
		useShortFormat: Boolean
	): CharSequence? {
		return CoordinatesFormatter.format(latitude, longitude, useShortFormat)
	}

	/** Show current GPS state **/
	private fun showGps() {
		val sb = StringBuilder()
		if (GnssManager.isEnabled()) {
			// get current location
			val location = LocationState.gpsLocation()
			if (location != null) {
				val satellites = GnssManager.satellites()
				// generate final string
				sb.append(Formats.accuracyFormatter().format(location.accuracy(), true))
				sb.append(" | ").append(satellites.used).append("/").append(satellites.visible)
				sb.append(if (multiLine) "<br />" else separator).append(Formats.altitudeFormatter().format(location.altitude(), true))
				sb.append(" | ").append(Formats.speedFormatter().format(location.speed(), true))
			} else {
				// waiting for GPS
				sb.append(ResourceUtils.string(R.string.waiting_for_gnss))
			}
		} else {
			// GPS is OFF
			sb.append(ResourceUtils.string(R.string.gps_off))
		}

		updateLabel(null, HtmlUtils.fromHtml(sb.toString()))
	}

	/** Show information about current map **/
	private fun showMap() {
		// A map update arriving while the activity is not resumed leaves the previous text in
		// place.
		if (!activity.isActivityInOnResume()) {
			return
		}
		val sb = SpannableStringBuilder()
		var icon: Drawable? = null
		var iconRes = 0
		val call5Seconds: Boolean
		val display = AppCore.mapContent().mapSource()
		call5Seconds = if (display != null) {
			if (CustomMapRegistry.configFor(display) == null) {
				if (display is FileMap) {
					val track = display.info()
					icon = DrawableProvider.getDrawable(track.icon())
					sb.appendStyled(display.title(), textStyle = 1)
						.append(separator)
					sb.append(track.description())
					// details are added only in display mode 3
					val displayMode = try {
						// This is a reflective static call. The unwrapped cause is rethrown, so a
						// failure ends here and is logged by updateLabelContent.
						Class.forName("o.access\$300").getMethod("write").invoke(null) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					// Details are appended only when the returned mode is 3.
					if (displayMode == 3) {
						sb.append(" (" + track.details() + ")")
					}
					false
				} else if (display is OnlineMap) {
					val provider = display.provider()
					if (provider != null) {
						iconRes = provider.iconRes()
						val label = provider.label()
						// obtain name
						sb.appendStyled(display.title(), textStyle = 1)
							.append(separator)
						sb.append(label)
					}
					// refresh content again later
					scheduleUpdate(5000L)
					// Without a provider the label stays incomplete, and " ... " is appended
					// below.
					provider == null
				} else {
					false
				}
			} else {
				val recordD = CustomMapRegistry.configFor(display)
				if (recordD != null) {
					iconRes = R.drawable.ic_custom_map_tiles
					sb.appendStyled(display.title(), textStyle = 1)
						.append(separator)
					sb.append(recordD.description())
					false
				} else {
					true
				}
			}
		} else {
			// map is not available
			true
		}
		// This is true when no map source or provider could be described. The ellipsis marks the
		// text as incomplete.
		if (call5Seconds) {
			sb.append(" ... ")
		}

		// get final set icon
		if (iconRes != 0) {
			icon = DrawableBuilder.of(iconRes).build()
		}
		updateLabel(Drawables.withSize(icon, IconSize.LABEL.pixels), sb)
	}

	/** Show state of track recording **/
	private fun showTrackRecord() {
		val d: Drawable?
		val sbText = SpannableStringBuilder()
		if (TrackRecording.isRecording) {
			d = if (!TrackRecording.isPaused) {
				// recording is running
				DrawableBuilder.of(R.drawable.ic_text_record)
				.tint(textColor).build()
			} else {
				// recording is paused
				DrawableBuilder.of(R.drawable.ic_text_pause)
				.tint(textColor).build()
			}
			sbText.append(Formats.formatDuration(TrackRecording.recordedTime(),
					Formats.TimeFormat.DYNAMIC)).append(if (multiLine) "<br />" else separator).append(
							Formats.distanceFormatter().format(TrackRecording.recordedDistance, true))
		} else {
			d = DrawableBuilder.of(R.drawable.ic_text_stop)
			.tint(textColor).build()
			sbText.append(ResourceUtils.string(R.string.not_recording))
		}

		updateLabel(d, HtmlUtils.fromHtml(sbText.toString()))
	}

	/** Show guide information **/
	private fun showGuidance() {
		// set icon and create text
		val d: Drawable?
		val sb = StringBuilder()
		val guide = AppCore.guidance().target()
		if (guide == null) {
			d = DrawableBuilder.of(R.drawable.ic_guide_off)
			.tint(textColor).build()
			sb.append(ResourceUtils.string(R.string.no_target))
		} else {
			d = DrawableBuilder.of(R.drawable.ic_guide_on)
			.tint(textColor).build()
			val guideCoordinates = GuideUtils.angleTo(guide.location(), true, true)
			if (guide is PointGuide) {
				sb.append(Formats.distanceFormatter().format(guide.distance(), true))
				sb.append(" | ").append(Formats.angleFormatter().format(guideCoordinates, true))
				// The text goes through fromHtml, so the line break must be HTML markup rather
				// than a newline.
				sb.append("<br />").append(Formats.formatDuration(guide.time(), Formats.TimeFormat.HH_MM_SS))
			} else if (guide is TrackGuide) {
				sb.append(
						Formats.distanceFormatter().format(
								guide.getDestinationDistance(), true
						)
				)
				sb.append(" | ").append(Formats.angleFormatter().format(guideCoordinates, true))
				sb.append("<br />").append(Formats.formatDuration(guide.getDestinationTime(), Formats.TimeFormat.HH_MM_SS))
			}
		}
		// update on view
		updateLabel(d, HtmlUtils.fromHtml(sb.toString()))
	}

	/** Show current battery state and optionally time **/
	private fun showTimeBattery() {
		val sb = SpannableStringBuilder()
		// get information about current battery
		val rec = BatteryState.current()
		// add battery icon & text
		sb.appendIcon(DrawableBuilder.of(R.drawable.ic_symbol_battery).size(IconSize.TEXT)
			.tint(textColor).build(), verticalAlignment = 2)
		sb.append(" ")
		sb.append(Formats.formatNumber(rec.level(), 1, 0))
		sb.append("% / ").append(Formats.temperatureFormatter().formatValue(rec.temperature()))
		// add current time
		if (LabelSettings.showTime().get()) {
			sb.append(separator)
			sb.appendIcon(DrawableBuilder.of(R.drawable.ic_symbol_time).size(IconSize.TEXT)
				.tint(textColor).build(), verticalAlignment = 2)
			sb.append(" ").append(Formats.formatTimeOfDay(System.currentTimeMillis()))
		}

		// call repetition of get information
		scheduleUpdate(1000L)

		updateLabel(null, sb)
	}

	/** Show time to next sunrise or sunset **/
	private fun showSun() {
		var d: Drawable? = null
		val sb = SpannableStringBuilder()
		val location = LocationState.knownLocation()
		if (location == null) {
			// location is not known
			sb.append(ResourceUtils.string(R.string.unknown))
		} else {
			val calToday = Calendar.getInstance()
			val sunset = toCalendar(SunCalculator.sunsetTime(SunCalculator.Zenith.OFFICIAL, location, Calendar.getInstance()))
			val sunrise = toCalendar(SunCalculator.sunriseTime(SunCalculator.Zenith.OFFICIAL, location, Calendar.getInstance()))
			val diffSunrise = sunrise.timeInMillis - calToday.timeInMillis
			val diffSunset = sunset.timeInMillis - calToday.timeInMillis
			// Both times come from toCalendar, so both lie ahead. Whichever event comes sooner is
			// shown.
			if (diffSunset < diffSunrise) {
				// calculate time to sunset
				d = DrawableBuilder.of(R.drawable.ic_weather_sunset)
				.tint(textColor).build()
				Formats.appendDuration(sb, Formats.TimeFormat.HH_MM_U, diffSunset)
				sb.append(" (").append(Formats.formatClock(sunset)).append(")")
				sb.append(separator)
				sb.appendStyled(ResourceUtils.string(R.string.time_to_sunset), alpha = 0.8f)
			} else {
				// calculate time to sunrise
				d = DrawableBuilder.of(R.drawable.ic_weather_sunrise)
				.tint(textColor).build()
				Formats.appendDuration(sb, Formats.TimeFormat.HH_MM_U, diffSunrise)
				sb.append(" (").append(Formats.formatClock(sunrise)).append(")")
				sb.append(separator)
				sb.appendStyled(ResourceUtils.string(R.string.time_to_sunrise), alpha = 0.8f)
			}

		}

		// call new update task
		scheduleUpdate(60000L)

		updateLabel(d, sb)
	}

	/**
	 * Get nearest future time for passed hour of day, given as decimal number.
	 */
	private fun toCalendar(hourOfDay: Double): Calendar {
		val hours = hourOfDay.toInt()
		val cal = Calendar.getInstance()
		// The fractional hour becomes minutes. For example, hourOfDay = 6.5 gives hours 6, 6.5 - 6 = 0.5,
		// and 0.5 * 60 = 30 minutes.
		val minutes = ((hourOfDay - hours) * 60).toInt()
		cal[Calendar.HOUR_OF_DAY] = hours
		cal[Calendar.MINUTE] = minutes
		// The time is moved forward a day at a time until it is no longer in the past. For
		// example, at 20:00 a sunset of 19:30 becomes tomorrow at 19:30.
		while (cal.timeInMillis < System.currentTimeMillis()) {
			cal.add(Calendar.DAY_OF_MONTH, 1)
		}
		return cal
	}

	/**
	 * Show empty message.
	 */
	private fun showEmpty() {
		updateLabel(null, emptyText)
	}

	/**
	 * Update label content.
	 */
	fun updateLabel(drawable: Drawable?, text: CharSequence, style: Int = R.style.TextAppearance_MyTheme_Body2) {
		// setCompoundDrawables draws the drawable at the bounds it already has, so any icon passed
		// here must already be sized, as showMap does with Drawables.withSize.
		labelView.setCompoundDrawables(drawable, null, null, null)
		// This is a reflective static call. invoke wraps thrown exceptions in
		// InvocationTargetException, so the cause is rethrown in its place.
		val padding = try {
			Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
				.invoke(null, 4.0f) as Float
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		labelView.compoundDrawablePadding = padding.toInt()
		// update text alignment and text font
		TextStyles.apply(labelView, style)
		// The size the style applied is converted from pixels back to dip using scaledDensity,
		// which removes the user's font scale. For example, 16sp at density 2 and font scale 1.3
		// gives 41.6 px, which becomes 16 dip, or 32 px.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelView.textSize /
				labelView.context.resources.displayMetrics.scaledDensity)
		// update color
		labelView.setTextColor(textColor)
		// set text
		labelView.text = text
	}

	/**
	 * Update label content; same as [updateLabel].
	 */
	fun setLabel(drawable: Drawable?, text: CharSequence, style: Int = R.style.TextAppearance_MyTheme_Body2) =
		updateLabel(drawable, text, style)

	private fun getUpdateDelay(type: Int): Long {
		// Coordinates are redrawn without delay so they follow map movement. Other labels wait 100
		// ms so that repeated events coalesce.
		return if (type == 1) 0L else 100L
	}

	override fun onMapMoveStarted() {}

	override fun onMapInvalidated() {}

	override fun onMapMoveFinished() {}

	override fun onMapModeChanged(enabled: Boolean) {}
	override fun onMapStateChanged(enabled: Boolean) {}

	companion object
}
