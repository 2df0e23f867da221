package o

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/*
 * The parts the track recording screen (TrackRecordFragment, with its dashboard
 * TrackRecordDashPanel) works with: the state of the recording as the screen reads it, its
 * profiles, its buttons, the place its attachments are cached in and the values of its dashboard.
 * The recording itself runs in RecordingController and TrackRecordSession.
 */

/**
 * Base of the screens that show the track recording: [onRecordingStateChanged] runs each time the
 * screen comes to the front, so it listens to the recording while shown.
 */
abstract class BaseRecordFragment : Fragment() {

    private var destroyed = false

    /** The screen comes to the front: it may follow the recording now. */
    open fun onRecordingStateChanged() {}

    override fun onResume() {
        super.onResume()
        onRecordingStateChanged()
    }

    /** Runs each time the screen's views are made, right before onCreateView. */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        destroyed = false
        return super.onGetLayoutInflater(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
    }

    /** The screen's views are gone. */
    fun isFragmentDestroyed(): Boolean = destroyed

    /** The screen is shown and in front. */
    fun isFragmentVisible(): Boolean = isResumed && isVisible

    /** Changes of the screen are animated only while the screen is seen. */
    fun shouldAnimate(): Boolean = isFragmentVisible()
}

/**
 * State of the track recording as its screen reads it (from [TrackRecLayoutHelper] and the
 * running [TrackRecordSession]); its [Listener]s hear of each change.
 */
object RecordingState {

    /** Hears of changes of the recording. */
    interface Listener {
        /** The recording runs ([isRecording]), or is paused or stopped. */
        fun setRecordingState(isRecording: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    /** A recording runs (not paused). */
    val isActive: Boolean
        get() = TrackRecLayoutHelper.state == TrackRecLayoutHelper.RecState.RECORDING

    /** The recording is paused. */
    val isPaused: Boolean
        get() = TrackRecLayoutHelper.state == TrackRecLayoutHelper.RecState.PAUSED

    /** Points recorded so far, 0 while no recording runs. */
    val count: Int
        get() = RecordingController.session?.track?.pointsCount() ?: 0

    /** The profile recordings use. */
    fun currentProfile(): TrackRecordProfile = TrackRecording.current()

    /** Let recordings use [profile]. */
    fun select(profile: TrackRecordProfile) {
        TrackRecording.setActiveProfile(profile.profileId)
    }

    /** A click on [button] adds a waypoint, named by the time, to the running recording. */
    fun attachToView(activity: Context, button: View) {
        button.setOnClickListener {
            RecordingController.addWaypointAutoSave(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()), "")
        }
    }

    fun addListener(listener: Listener) {
        if (listeners.addIfAbsent(listener) && listeners.size == 1) {
            EventBus.getDefault().register(this)
        }
    }

    fun removeListener(listener: Listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** The recording changed its state. */
    @Subscribe
    fun onEvent(event: TrackRecEvents.LabelEvent) {
        val recording = event.value == TrackRecLayoutHelper.RecState.RECORDING
        listeners.forEach { it.setRecordingState(recording) }
    }
}

/** Let [listener] hear of the changes of the recording. */
fun TrackRecorder.Companion.addListener(listener: RecordingState.Listener) =
    RecordingState.addListener(listener)

fun TrackRecorder.Companion.removeListener(listener: RecordingState.Listener) =
    RecordingState.removeListener(listener)

/** The track being recorded, null while no recording runs. */
val TrackRecorder.Companion.activeTrack: Track2?
    get() = RecordingController.session?.track

/** The recording of the main screen. */
val MainActivityGis.recorder: RecordingController
    get() = RecordingController

/** The track being recorded, null while no recording runs. */
val RecordingController.recordedTrack: Track2?
    get() = session?.track

/** The recording profiles as rows of a list, each holding its profile as its value. */
object RecordingProfiles {

    fun listItems(): List<ListItem> = ProfileRegistry.loadProfiles().map { profile ->
        ListItem(profile.profileId) {
            title = profile.name
            subtitle = profile.description()
            value = profile
        }
    }
}

/** Round button of the recording screen (record, pause, stop); the pause button is checked while paused. */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs), Checkable {

    private var checked = false

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            View.mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        }
        return state
    }
}

/**
 * Files attached while a track is recorded: they live in the cache of attachments
 * ([LayerHelper.attachmentsDir]); with [Cache.CACHE] each change of a file is handed to [onFileSelected].
 */
abstract class AttachmentSourceProvider : FilePathProvider(LayerHelper.attachmentsDir) {

    enum class Cache { NONE, CACHE }

    private var cache = Cache.NONE

    fun setCache(cache: Cache) {
        this.cache = cache
    }

    /** The attached file at [path] was added, updated or removed ([action]). */
    abstract fun onFileSelected(path: String, action: FilePathProvider.Change)

    override fun update(path: String, change: FilePathProvider.Change) {
        if (cache == Cache.CACHE) {
            onFileSelected(path, change)
        }
    }
}

/** Content of the attached file (its [Attachment.filePath], else its url), null when there is no such file. */
fun Attachment.getAsBytes(): ByteArray? =
    File(filePath.ifEmpty { url }).takeIf { it.isFile }?.readBytes()

/** Settings of the track recording screen. */
object TrackRecordingSettings {

    /** Number of items of the recording screen's dashboard. */
    val dashCount: Int
        get() = AppSettings.getInt("KEY_I_TRACK_REC_DASH_COUNT", 4)
}

/** Settings of the track recording screen. */
val AppSettings.trackRecording: TrackRecordingSettings
    get() = TrackRecordingSettings

/** On/off setting stored under [key]. */
class StoredFlag(private val key: String, private val default: Boolean) {
    val value: Boolean
        get() = AppSettings.getBoolean(key, default)
}

/** Whether the side panel closes after a recording was started or stopped from it. */
val AppSettings.closeDrawerOnAction: StoredFlag
    get() = StoredFlag("KEY_B_TRACK_REC_CLOSE_PANEL_ON_ACTION", true)

/** What the app offers on the track recording screen. */
object TrackRecordFeatures {

    /** The button that adds a waypoint shows on large screens. */
    val isDualScreen: Boolean
        get() = NumberParser.isDualScreenSupported()

    /** The screen's menu offers the details of the recorded track. */
    val isTrackInfoEnabled: Boolean = true

    /** Dashboard items shown while none were chosen: distance, time, average speed, points. */
    val defaultDashItems: List<Int> = listOf(DashItems.DISTANCE, DashItems.TIME,
        DashItems.AVERAGE_SPEED, DashItems.POINTS)
}

/** Configuration of the app as the recording screen reads it. */
object AppFeatureConfig {
    val trackRecordFeatures = TrackRecordFeatures
}

val AppContext.config: AppFeatureConfig
    get() = AppFeatureConfig

/** Opens the details of [track]. */
fun NavigationOptions.showTrackDetail(activity: android.app.Activity, track: TrackRecord?) {
    if (track != null) {
        TrackItemActions.getInstance().showDetail(activity, track)
    }
}

/** Tools of the screens of tracks in their menus. */
val NavigationOptions.trackTools: TrackTools
    get() = TrackTools

/**
 * Tools of the screens of tracks in their menus: item 1367 ends the running navigation (shown
 * while a navigation runs), as [NavigationOptions] offers it in other menus.
 */
object TrackTools {

    /** Adds the tools to [popup] (group [group]). */
    fun show(popup: ActionPopup, group: Int) {
        if (Navigation.isActive) {
            popup.addItem(1367L, R.string.navigation, R.drawable.ic_symbol_distance)
        }
    }

    /** Item 1367 of group [group] was picked in [activity]. */
    fun showInfo(activity: android.app.Activity, group: Int) {
        NavigationOptions.handleItem(activity, group)
    }
}

/**
 * Values of the recording's dashboard at one moment; equal snapshots show the same.
 */
data class DashData(
    val state: TrackRecLayoutHelper.RecState,
    val points: Int,
    val distance: Double,
    val timeSeconds: Long,
    val maxSpeed: Float
)

/** Takes the snapshot of the running recording. */
object DashDataProvider {

    fun collect(): DashData {
        val track = RecordingController.session?.track
        return DashData(
            TrackRecLayoutHelper.state,
            track?.pointsCount() ?: 0,
            TrackRecLayoutHelper.recordedDistance,
            TrackRecLayoutHelper.recordedTime() / 1000L,
            track?.summary()?.maxSpeed() ?: 0f
        )
    }
}

/**
 * The values the recording's dashboard can show, by id (their labels and icons are those of
 * `app.DashboardItems`).
 */
object DashItems {

    const val EMPTY = 1
    const val DISTANCE = 1202
    const val TIME = 1210
    const val AVERAGE_SPEED = 1212
    const val MAX_SPEED = 1214
    const val POINTS = 1215

    /** A value: its id and text for a snapshot. */
    class Item(val id: Int, val format: (DashData) -> String)

    val items: List<Item> = listOf(
        Item(EMPTY) { "" },
        Item(DISTANCE) {
            DashboardValueFactory.formatDistance(it.distance)
        },
        Item(TIME) {
            String.format(Locale.US, "%d:%02d:%02d", it.timeSeconds / 3600,
                it.timeSeconds / 60 % 60, it.timeSeconds % 60)
        },
        Item(AVERAGE_SPEED) {
            val speed = if (it.timeSeconds > 0) it.distance / it.timeSeconds else 0.0
            String.format(Locale.getDefault(), "%.1f km/h", speed * 3.6)
        },
        Item(MAX_SPEED) {
            String.format(Locale.getDefault(), "%.1f km/h", it.maxSpeed * 3.6)
        },
        Item(POINTS) { it.points.toString() }
    )

    /** Value [id]; an unknown id gives the empty item. */
    fun get(id: Int): Item =
        items.firstOrNull { it.id == id } ?: items.first()
}

/** Creates the views of the dashboard items. */
object DashViewFactory {

    /**
     * View showing value [id]; the value's text is [size] / 2 sp large (the first item larger).
     */
    fun create(context: Context, id: Int, size: Float): DashboardItemView {
        val view = DashboardItemView(context)
        Panels.animate(view, id) { info ->
            info.rowA = ThemeColors.getPanelColor()
            info.rowE = ContextCompat.getDrawable(context, app.DashboardItems.iconRes(id))
            info.alpha = size / 2f
        }
        return view
    }
}

/** Shows a snapshot in the dashboard items. */
object DashViewUpdater {

    fun update(views: LruTileMap<DashboardItemView>, data: DashData) {
        for (i in 0 until views.size()) {
            val view = views.valueAt(i)
            view.setValue(DashItems.get(view.valueId).format(data))
        }
    }
}
