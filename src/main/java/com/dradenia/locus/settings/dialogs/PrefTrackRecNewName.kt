/*
 * Stores a track-name pattern and a date-time pattern for one recording profile, and builds names
 * for recorded tracks from them. buildTrackName works out a value for each placeholder: the
 * activity name, the start and end place, the country, the current navigation track name and the
 * formatted time. It then passes these values with the pattern to Replacer. The nested PrefDialog
 * edits both patterns, writes every keystroke straight back into the preference and shows a
 * preview built from a one-point sample track. Patterns are loaded at construction and written
 * back by saveToSettings.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.GeocoderManager as AddressResolver
import o.BasePreference
import app.DialogBuilder
import o.InfoTextView
import o.Location2
import o.TrackRecordProfile as Profile
import o.StringReplacer as Replacer
import o.SpinnerItem
import o.StringUtils

import o.ReplaceRule as StringReplacement
import o.Track2 as Track
import o.ActivityRegistry as TrackActivities
import o.ResourceUtils

/**
 * Each instance is bound to one profile, so different profiles keep separate stored patterns under
 * the shared preference key "KEY_NEW_TRACK_NAME".
 */
class PrefTrackRecNewName(profile: Profile) :
    BasePreference(R.string.pref_track_rec_new_name, R.string.pref_track_rec_new_name_desc, "KEY_NEW_TRACK_NAME") {

    private val profile: Profile

    /** preference keys */
    private val basePrefKey = KEY_S_TRACK_REC_ + profile.profileId + KEY_E_NEW_NAME_BASE
    /**
     * For a profile id of 3 the keys are "KEY_S_TRACK_REC_3_NEW_NAME_BASE" and
     * "KEY_S_TRACK_REC_3_NEW_NAME_TIME".
     */
    private val timePrefKey = KEY_S_TRACK_REC_ + profile.profileId + KEY_E_NEW_NAME_TIME

    /** compose format */
    private var formatBase = ResourceUtils.getS(R.string.param_track_rec_default_name_pattern)
    /**
     * These defaults are passed as fallbacks when loading, so they stay in effect until a pattern
     * has been saved.
     */
    private var formatTime = "yyyy-MM-dd HH:mm"

    // load configuration
    init {
        this.profile = profile
        // Kotlin runs property initializers and init blocks in declaration order, so the keys and
        // defaults above already exist when this load reads them.
        loadFromSettings(AppSettings.instance)
    }

    override fun loadFromSettings(settingsEx: AppSettings) {
        // The current value is passed as the fallback, so a missing key leaves the default
        // untouched.
        formatBase = settingsEx.getString(basePrefKey, formatBase)
        formatTime = settingsEx.getString(timePrefKey, formatTime)
    }

    override fun saveToSettings(settingsEx: AppSettings) {
        settingsEx.putString(basePrefKey, formatBase)
        settingsEx.putString(timePrefKey, formatTime)
    }

    /**
     * create UI class for DialogFragment creation.
     */
    override fun createDialogUi(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence {
        // Shows the raw pattern with its placeholders unresolved.
        return formatBase
    }

    /**
     * Get default name of track, based on settings.
     * @param track track for which we wants name
     * @return name for the track
     */
    fun buildTrackName(track: Track): String {
        // build date/time format, fall back to default pattern if the custom one is invalid
        val sdf = try {
            // Locale.US keeps digits and month names the same whatever the device locale is.
            // SimpleDateFormat throws on a malformed pattern, such as one with an unquoted unknown
            // letter.
            SimpleDateFormat(formatTime, Locale.US)
        } catch (e: Exception) {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        }
        // A track without points is named after the current time.
        val trackTime = if (track.pointsCount() > 0) track.points[0].time else System.currentTimeMillis()

        // get activity name
        val activity = ResourceUtils.getS(TrackActivities.byId(profile.activityType).nameRes)

        // get navigation name
        val navName = AppContext.guidance.trackOrNull()?.name ?: ""

        // resolve city name
        var cityStart = ""
        // The geocoder is queried only when the pattern uses this placeholder. The check "{city}"
        // does not match inside "{city_end}", because the closing brace differs.
        if (formatBase.contains(REPLACE_CITY) && track.pointsCount() > 0) {
            val ai = AddressResolver.getAddressFirst(track.points.first().latitude, track.points.first().longitude)
            // A failed lookup yields an empty string rather than null.
            cityStart = ai?.let { AddressResolver.formatAddress(it, 2) } ?: ""
        }

        // resolve name of the ending city
        var cityEnd = ""
        // Uses the last point, so for a one-point track this resolves the same location as the
        // start.
        if (formatBase.contains(REPLACE_CITY_END) && track.pointsCount() > 0) {
            val ai = AddressResolver.getAddressFirst(track.points.last().latitude, track.points.last().longitude)
            cityEnd = ai?.let { AddressResolver.formatAddress(it, 2) } ?: ""
        }

        // resolve country name
        var country = ""
        // This repeats the lookup on the first point, so a pattern with both {city} and {country}
        // queries the resolver twice.
        if (formatBase.contains(REPLACE_COUNTRY) && track.pointsCount() > 0) {
            val ai = AddressResolver.getAddressFirst(track.points.first().latitude, track.points.first().longitude)
            country = ai?.let { AddressResolver.formatAddress(it, 4) } ?: ""
        }

        // prepare replacement list
        val replaceList = arrayOf(
                StringReplacement(activity, REPLACE_ACTIVITY),
                StringReplacement(cityStart, REPLACE_CITY),
                StringReplacement(cityEnd, REPLACE_CITY_END),
                StringReplacement(country, REPLACE_COUNTRY),
                StringReplacement(navName, REPLACE_NAV_NAME),
                StringReplacement(sdf.format(trackTime), REPLACE_TIME)
        )


        // return compiled track name
        return Replacer.replace(formatBase, *replaceList)
    }

    /**
     * Dialog for editing the format of new track names.
     */
    class PrefDialog : PrefDialogUi<PrefTrackRecNewName>() {

        /** preference layout and values */
        private lateinit var mainView: View
        /**
         * The lateinit views are assigned in createContent, so the refresh and insert-menu code
         * must not run before it.
         */
        private lateinit var formatBaseLayout: TextInputLayout
        private lateinit var insertButton: Button
        private lateinit var formatTimeLayout: TextInputLayout

        override fun createContent(savedInstanceState: Bundle?, preference: PrefTrackRecNewName): CustomDialog {
            // inflate main view
            mainView = View.inflate(context, R.layout.pref_track_rec_new_name, null)

            // connect base format
            formatBaseLayout = mainView.findViewById(R.id.itl_format_base)
            insertButton = mainView.findViewById<View>(R.id.button_insert) as Button
            insertButton.setOnClickListener { showInsertMenu() }
            formatTimeLayout = mainView.findViewById(R.id.itl_format_time)

            // set initial value for controls from preferences
            formatBaseLayout.editText?.setText(preference.formatBase)
            // Both fields are filled before the watcher is attached, so these calls trigger no
            // refresh; the explicit afterTextChanged(null) below draws the first preview.
            formatTimeLayout.editText?.setText(preference.formatTime)

            // init listeners to updated UI
            val uiTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Both fields share this watcher, so an edit in either one re-reads both.
                    refreshViewDescription2()
                }
            }
            formatBaseLayout.editText?.addTextChangedListener(uiTextWatcher)
            formatTimeLayout.editText?.addTextChangedListener(uiTextWatcher)

            // update item description
            uiTextWatcher.afterTextChanged(null)

            // prepare builder
            val builder = CustomDialog.Builder(requireContext(), true)
            builder.setTitle(R.string.pref_track_rec_new_name, R.drawable.ic_text)
            builder.setView(mainView, true)
            return builder.create()
        }

        override fun resetEmptyName() {
            super.resetEmptyName()

            // A blank pattern, for example only spaces, is restored to the default, but only while
            // the fragment is attached.
            if (isAdded && factory.formatBase.isBlank()) {
                factory.formatBase = ResourceUtils.getS(R.string.param_track_rec_default_name_pattern)
                logState()
            }
        }

        /**
         * Update description to current state.
         */
        private fun refreshViewDescription2() {
            // update variables
            factory.formatBase = formatBaseLayout.editText?.text?.toString() ?: ""
            // The preference fields change on every keystroke, not when the dialog is confirmed. A
            // null editText becomes an empty pattern.
            factory.formatTime = formatTimeLayout.editText?.text?.toString() ?: ""
            logState()

            // update UI with a sample track
            val track = Track()
            track.setTrackType(18)
            // Only the time is set on the single sample point, so the preview shows the current
            // time and start and end share one point.
            track.points.add(Location2().apply {
                time = System.currentTimeMillis()
            })
            val text = factory.buildTrackName(track)
            val vi = mainView.findViewById<InfoTextView>(R.id.subheader_result)
            // The result header is hidden when the built name is empty, for example with an empty
            // pattern.
            vi.visibility = if (StringUtils.isNotEmpty(text)) View.VISIBLE else View.GONE
            (mainView.findViewById<View>(R.id.text_view_result) as TextView).text = text
        }

        /**
         * Each menu entry carries its placeholder string in value, which is read back on
         * selection.
         */
        private fun showInsertMenu() {
            val activityChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.activity; it.iconRes = R.drawable.ic_type_workout; it.value = REPLACE_ACTIVITY }
            val cityStartChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.starting_place; it.iconRes = R.drawable.ic_address_type_1; it.value = REPLACE_CITY }
            val cityEndChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.ending_place; it.iconRes = R.drawable.ic_address_type_3; it.value = REPLACE_CITY_END }
            val countryChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.country; it.iconRes = R.drawable.ic_address; it.value = REPLACE_COUNTRY }
            val timeChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.time; it.iconRes = R.drawable.ic_symbol_time; it.value = REPLACE_TIME }
            val navigationChip: (SpinnerItem) -> Unit = { it.titleRes = R.string.navigation_route_title; it.iconRes = R.drawable.ic_directions; it.value = REPLACE_NAV_NAME }

            // fill structure
            val chips = ArrayList<SpinnerItem>()
            // Every entry gets id 0; the order of these adds is the order shown in the list.
            chips.add(SpinnerItem(0L, activityChip))
            chips.add(SpinnerItem(0L, cityStartChip))
            chips.add(SpinnerItem(0L, cityEndChip))
            chips.add(SpinnerItem(0L, countryChip))
            chips.add(SpinnerItem(0L, navigationChip))
            chips.add(SpinnerItem(0L, timeChip))

            // prepare builder
            val builder = CustomDialog.Builder(requireActivity(), true)
            builder.setNegativeButton(R.string.close, CustomDialog.closeListener)
            DialogBuilder.showList(builder, chips, object : DialogBuilder.OnItemSelectedListener {
                override fun onItemSelected(item: SpinnerItem): Boolean {
                    // A non-String value leaves the text unchanged but still returns true.
                    val insertText = item.value as? String ?: return true
                    // Appends after a space, so "{activity}" plus {t} becomes "{activity} {t}". On
                    // an empty field the result starts with a space. The change fires the watcher,
                    // which refreshes the preview.
                    formatBaseLayout.editText?.setText("${formatBaseLayout.editText?.text?.toString()} $insertText")

                    return true
                }
            })
        }
    }

    companion object {

        // keys
        private const val KEY_S_TRACK_REC_ = "KEY_S_TRACK_REC_"
        /**
         * Suffixes joined after the profile id to form the per-profile keys.
         */
        private const val KEY_E_NEW_NAME_BASE = "_NEW_NAME_BASE"
        private const val KEY_E_NEW_NAME_TIME = "_NEW_NAME_TIME"

        /**
         * These are the placeholder tokens searched for in formatBase and offered by the insert
         * menu.
         */
        private const val REPLACE_ACTIVITY = "{activity}"
        private const val REPLACE_CITY = "{city}"
        private const val REPLACE_CITY_END = "{city_end}"
        private const val REPLACE_COUNTRY = "{country}"
        private const val REPLACE_NAV_NAME = "{nav_name}"
        /**
         * The time placeholder is replaced with the track time formatted by formatTime.
         */
        private const val REPLACE_TIME = "{t}"
    }
}
