/*
 * Stores a track-name pattern and a date pattern for one recording profile and expands them into a
 * concrete track name. Both values are persisted under keys built from the profile id, so each
 * profile keeps its own pair. buildName replaces placeholders with values taken from the track,
 * the distance unit preference, the profile's activity type and the current navigation. NameEditor
 * edits both patterns in a dialog. Every keystroke writes the field texts back into the setting
 * and re-renders a preview from a two-point sample track.
 */
package o

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dradenia.locus.core.R
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Setting for name of new track to show.
 */
class TrackRecNameSetting constructor(
        private val profile: TrackRecProfile
) : Setting(
        nameRes = R.string.pref_track_rec_new_name,
        descRes = R.string.pref_track_rec_new_name_desc,
        id = "KEY_NEW_TRACK_NAME") {

    /**
     * Pattern text that may contain the placeholders offered in showOptions, such as {activity},
     * {city} or {t}; {t} is expanded with datePattern.
     */
    private var name = ResourceUtils.get(R.string.param_track_rec_default_name_pattern)
    private var datePattern = "yyyy-MM-dd HH:mm"

    /**
     * Embedding the profile id keeps the stored values of different recording profiles apart.
     */
    private val baseKey = "KEY_S_TRACK_REC_${profile.id()}_NEW_NAME_BASE"
    private val timeKey = "KEY_S_TRACK_REC_${profile.id()}_NEW_NAME_TIME"

    init {
        applyDefaults(AppSettings.getInstance())
    }

    /**
     * The current values act as fallbacks, so a missing key leaves the existing value unchanged.
     */
    override fun onLoad(storage: AppSettings) {
        name = storage.getString(baseKey, name)
        datePattern = storage.getString(timeKey, datePattern)
    }

    override fun onSave(storage: AppSettings) {
        storage.putString(baseKey, name)
        storage.putString(timeKey, datePattern)
    }

    override fun createEditor(host: ViewHost): EditorFactory<*> {
        return NameEditor()
    }

    /**
     * Shows the raw pattern with its placeholders, not an expanded name.
     */
    override fun getDisplayText(): CharSequence {
        return name
    }

    /**
     * Build new name of track from given information.
     * @param track track for which we need to generate name
     * @return new name of track
     */
    fun buildName(track: Track2): String {
        // prepare time format
        val sdf = try {
            // SimpleDateFormat throws on a malformed pattern, so an invalid user pattern falls
            // back to the fixed one instead of failing the whole name.
            SimpleDateFormat(datePattern, Locale.US)
        } catch (e: Exception) {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        }

        // prepare time of track start
        val ts = if (track.pointsCount > 0) {
            // The time comes from the first point; a track without points uses the current time.
            track.points[0].time
        } else {
            System.currentTimeMillis()
        }

        // prepare distance
        val unitInfo = DistanceUnitInfo().apply {
            // Takes the unit from the global distance preference, so the result depends on app
            // settings rather than the profile.
            unit = LabelFormatter.getSettings().distanceUnitPref().value
        }
        // Metres in one base unit of the chosen system: 1000 for metric, 1609.344 for miles, 1852
        // otherwise.
        val mid = if (unitInfo.isMetric) {
            1000.0
        } else if (unitInfo.isMiles) {
            1609.344
        } else {
            1852.0
        }
        val tDist = track.stats.totalDistance.toDouble()
        // Distances not above one unit become 0.0. For example, in metric 800 m gives 0.0, while
        // 2500 m stays 2500.0.
        var distValid = if (tDist > mid) tDist else null
        if (distValid == null) {
            distValid = 0.0
        }

        // An empty separator is passed, so the value and unit are joined without the default
        // separator.
        val dist = unitInfo.format(distValid, separator = "")
        // Resolves the label resource for the profile's activity type into a string.
        val activityType = ResourceUtils.get(ActivityFormatter.getInstance()
                .format(profile.activityType()).resId)

        // build name from main part
        return StringReplacer.getInstance().replace(name,
                Placeholder(activityType, "{activity}"),
                Placeholder(
                        if (name.contains("{city}")
                                && track.pointsCount > 0) {
                            // The address is only looked up when the pattern uses the placeholder
                            // and the track has points; otherwise, or on a null result, it becomes
                            // empty. {city} uses the first point with argument 2.
                            AddressConverter.format(track.points.first(),
                                    2) ?: ""
                        } else {
                            ""
                        },
                        "{city}"),
                Placeholder(
                        if (name.contains("{city_end}")
                                && track.pointsCount > 0) {
                            // Same as {city}, but taken from the last point, so it differs from
                            // {city} only when the track moved.
                            AddressConverter.format(track.points.last(),
                                    2) ?: ""
                        } else {
                            ""
                        },
                        "{city_end}"),
                Placeholder(
                        if (name.contains("{country}")
                                && track.pointsCount > 0) {
                            // Uses the first point with argument 4 instead of 2.
                            AddressConverter.format(track.points.first(),
                                    4) ?: ""
                        } else {
                            ""
                        },
                        "{country}"),
                Placeholder(dist, "{dist}"),
                Placeholder(
                        AppContext3.getCurrent().navigationName ?: "",
                        "{nav_name}"),
                Placeholder(sdf.format(ts), "{t}"))
    }

    /**
     * Editor for the track name pattern.
     */
    class NameEditor : EditorFactory<Setting>() {

        /**
         * Assigned in buildView, so any use before createView throws.
         */
        private lateinit var root: View
        private lateinit var nameLayout: TextInputLayout
        private lateinit var timeLayout: TextInputLayout

        /**
         * The cast means this editor only works with a TrackRecNameSetting; any other Setting
         * throws ClassCastException.
         */
        override fun createView(savedState: Bundle?, pref: Setting): DialogView {
            return buildView(savedState, pref as TrackRecNameSetting)
        }

        /**
         * Build content view.
         * @param savedState saved UI state
         * @param tmpPref pref value
         */
        protected fun buildView(savedState: Bundle?, tmpPref: TrackRecNameSetting): DialogView {
            // Clicking the insert button opens the placeholder picker, which inserts into the name
            // field.
            root = View.inflate(context, R.layout.pref_track_rec_new_name, null).apply {

                // prepare name layout
                nameLayout = findViewById(R.id.itl_format_base)
                findViewById<Button>(R.id.button_insert).setOnClickListener { onInsertClicked(it) }

                // prepare date layout
                timeLayout = findViewById(R.id.itl_format_time)
            }

            // fill values to views
            nameLayout.editText?.setText(tmpPref.name)
            // Both fields are filled before the watcher is attached, so this initial setText does
            // not trigger updateResult.
            timeLayout.editText?.setText(tmpPref.datePattern)
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateResult()
                }
            }
            // One watcher serves both fields, and an edit in either one rewrites both stored
            // values.
            nameLayout.editText?.addTextChangedListener(textWatcher)
            timeLayout.editText?.addTextChangedListener(textWatcher)
            // Renders the preview once for the initial values; updateResult ignores the argument,
            // so null is fine.
            textWatcher.afterTextChanged(null)

            // build dialog
            return DialogView.Builder(context, true).apply {
                setTitle(R.string.pref_track_rec_new_name, R.drawable.ic_text)
                setContent(root, true)
            }.build()
        }

        /**
         * Insert button click event.
         */
        private fun onInsertClicked(view: View) {
            showOptions()
        }

        override fun onStop2() {
            super.onStop2()

            // Only on confirmation, an empty name pattern is replaced by the default one. An empty
            // date pattern is kept, and buildName falls back for it at format time.
            if (isConfirmed()) {
                val activeSetting = setting as TrackRecNameSetting
                if (StringUtils.isEmpty(activeSetting.name)) {
                    activeSetting.name = ResourceUtils.get(R.string.param_track_rec_default_name_pattern)
                    refreshViews()
                }
            }
        }

        private fun updateResult() {
            // prepare tmp object
            val tmpPref = setting as TrackRecNameSetting
            // A missing edit text stores an empty string rather than keeping the old value.
            tmpPref.name = nameLayout.editText?.text?.toString() ?: ""
            tmpPref.datePattern = timeLayout.editText?.text?.toString() ?: ""
            refreshViews()

            // prepare track to check name
            val curPoint = LocationProvider.getInstance().currentPoint(true)
            val profile = setting as TrackRecNameSetting
            val timeTrack = Track2().apply {
                category = 18
                points.add(curPoint.apply {
                    time = System.currentTimeMillis()
                })
                points.add(GeometryConverter.toTrackPoint(
                        Geodesy.getInstance().destination(curPoint.latitude, curPoint.longitude, 2500.0, 45.0)!!).apply {
                    time = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10)
                })
            }

            // refresh sample info
            val resultName = profile.buildName(timeTrack)
            // The result header is hidden when the expanded name has no text, for example when the
            // pattern is empty.
            root.findViewById<SubHeaderView>(R.id.subheader_result).visibility = if (resultName.hasText()) View.VISIBLE else View.GONE
            root.findViewById<TextView>(R.id.text_view_result).text = resultName
        }

        /**
         * Show options which help user with a setting of name.
         */
        private fun showOptions() {
            // Each entry carries one placeholder that buildName understands, and the list matches
            // the placeholders replaced there.
            val items = ArrayList<EventItem>().apply {
                add(EventItem(0L, {
                    labelRes = R.string.activity
                    iconRes = R.drawable.ic_type_workout
                    placeholder = "{activity}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.starting_place
                    iconRes = R.drawable.ic_address_type_1
                    placeholder = "{city}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.ending_place
                    iconRes = R.drawable.ic_address_type_3
                    placeholder = "{city_end}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.country
                    iconRes = R.drawable.ic_address
                    placeholder = "{country}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.navigation_route_title
                    iconRes = R.drawable.ic_directions
                    placeholder = "{nav_name}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.time
                    iconRes = R.drawable.ic_symbol_time
                    placeholder = "{t}"
                }))
                add(EventItem(0L, {
                    labelRes = R.string.distance
                    iconRes = R.drawable.ic_symbol_distance
                    placeholder = "{dist}"
                }))
            }

            // show dialog with items
            DialogView.showItems(DialogView.Builder(activityContext as Context, true).apply {
                addButton(R.string.close, DialogView.CLOSE_BUTTON)
            }, items) {
                // Tags that are not strings, or a name field without an edit text, are silently
                // ignored.
                val tag = it.tag as? String
                if (tag != null) {
                    val txt = nameLayout.editText
                    if (txt != null) {
                        TextInserter.insert(txt, tag)
                    }
                }
                true
            }
        }
    }

    companion object {
        const val MAX_COUNT = 8
    }
}
