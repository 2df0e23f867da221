package o

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.ListView
import app.DialogBuilder
import com.dradenia.locus.core.R

/**
 * A track of a tracks folder as the folder's list shows it: read from the tracks database without
 * its points ([TrackDatabase.getTracks]).
 */
class TrackItem(
    @JvmField val id: Long,
    @JvmField val name: String,
    /** Activity type of the track (its stored "activity_type"). */
    val typeId: Int,
    val created: Long,
    val lastUpdated: Long,
    val stats: RideSummary
) {

    /** Distance in metres to the place a distance sort measured from ([TrackDatabase.sortByDistance]). */
    var sortDistance: Double = 0.0

    /** Time the track filter compares with its dates: the time the track was created. */
    fun time(): Long = created

    fun compareByName(other: TrackItem, reversed: Boolean): Int {
        val result = name.compareTo(other.name, ignoreCase = true)
        return if (reversed) -result else result
    }

    fun compareByDistance(other: TrackItem, reversed: Boolean): Int =
        Comparators.compare(sortDistance, other.sortDistance, reversed)

    override fun toString(): String = "TrackItem($id, $name)"

    /** Ascending comparison of two values, descending when [reversed]. */
    object Comparators {
        @JvmStatic
        fun compare(a: Long, b: Long, reversed: Boolean): Int = if (reversed) b.compareTo(a) else a.compareTo(b)

        @JvmStatic
        fun compare(a: Float, b: Float, reversed: Boolean): Int = if (reversed) b.compareTo(a) else a.compareTo(b)

        @JvmStatic
        fun compare(a: Double, b: Double, reversed: Boolean): Int = if (reversed) b.compareTo(a) else a.compareTo(b)
    }
}

/**
 * Which stored tracks are shown on the map: per folder, the IDs the tracks database keeps in its
 * folder states ([WaypointDatabase.folderStates], as the folder list's show and hide use them).
 */
object TrackStateManager {

    /** Result of [loadTrack]. */
    interface Callback {
        fun onLoaded(track: Track2)
        fun onCancelled()
    }

    private val db: TrackDatabase
        get() = TrackDatabases.DATABASE

    /** The stored track [trackId] is shown on the map. */
    fun isVisible(trackId: Long): Boolean {
        val folderId = db.getRecorder().getFolderId(trackId)
        return folderId >= 0 && db.folderStates.getFolderState(folderId).contains(trackId)
    }

    private fun setShown(trackId: Long, shown: Boolean) {
        val folderId = db.getRecorder().getFolderId(trackId)
        if (folderId < 0) {
            return
        }
        val ids = TrackIdList()
        ids.addAll(db.folderStates.getFolderState(folderId))
        ids.remove(trackId)
        if (shown) {
            ids.add(trackId)
        }
        db.folderStates.setFolderState(folderId, ids)
    }

    /** Shows the stored track [trackId] on the map. */
    fun show(trackId: Long, center: Boolean, redraw: Boolean) = setShown(trackId, true)

    /** Shows [track] on the map. */
    fun showTrack(track: Track2, center: Boolean, redraw: Boolean, animate: Boolean) = setShown(track.id, true)

    /** Hides the track [trackId] from the map. */
    fun hide(trackId: Long, redraw: Boolean) = setShown(trackId, false)

    /** A track shown alone is centred on the map: when no other track of its folder is shown. */
    fun shouldCenter(trackId: Long): Boolean {
        val folderId = db.getRecorder().getFolderId(trackId)
        return folderId < 0 || db.folderStates.getFolderState(folderId).none { it != trackId }
    }

    /** Removes the stored track [trackId] from the map and the database, then runs [onDone]. */
    fun removeTrack(trackId: Long, withoutDialog: Boolean, onDone: Runnable?) {
        setShown(trackId, false)
        db.getRecorder().delete(trackId)
        onDone?.run()
    }

    /** The stored track [trackId] with its points, null when there is none. */
    fun getTrack(trackId: Long): Track2? = db.getRecorder().find(trackId, true)?.let { Track2.of(it) }

    /** [track] was changed: a recorded track of that ID continues on it. */
    fun refresh(track: Track2) = db.getRecorder().notifyChanged(track)

    /** Loads the track [trackId] ([mode] SYNC on this thread, else on a background thread). */
    fun loadTrack(trackId: Long, mode: ExecutionMode, callback: Callback) {
        if (mode == ExecutionMode.SYNC) {
            getTrack(trackId)?.let { callback.onLoaded(it) } ?: callback.onCancelled()
            return
        }
        TaskRunner.run(Runnable {
            val track = getTrack(trackId)
            TaskRunner.runOnUi(Runnable {
                if (track != null) callback.onLoaded(track) else callback.onCancelled()
            })
        })
    }
}

/**
 * Row of a list that can be checked (the tracks folder's rows): its check shows in its selection
 * box (R.id.checkbox_selection) and as its activated state.
 */
class CheckableRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), Checkable {

    private var checkedState = false
    private var visibilityButton: CheckableImageView? = null

    /** The row's button for the map visibility: it keeps its own pressed and checked state. */
    fun setVisibilityButton(button: CheckableImageView) {
        visibilityButton = button
        button.isDuplicateParentStateEnabled = false
    }

    override fun isChecked(): Boolean = checkedState

    override fun setChecked(checked: Boolean) {
        checkedState = checked
        isActivated = checked
        findViewById<CheckBox>(R.id.checkbox_selection)?.isChecked = checked
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !checkedState
    }
}

/** Scroll position of a list, kept in the settings under [keyPrefix]. */
class ScrollState(private val keyPrefix: String) {

    fun save(list: ListView) {
        val first = list.getChildAt(0)
        AppSettings.putValue(keyPrefix + "POSITION", list.firstVisiblePosition)
        AppSettings.putValue(keyPrefix + "TOP", first?.top ?: 0)
    }

    fun restore(list: ListView) {
        val position = AppSettings.getValue(keyPrefix + "POSITION", 0)
        val top = AppSettings.getValue(keyPrefix + "TOP", 0)
        if (position in 0 until (list.adapter?.count ?: 0)) {
            list.setSelectionFromTop(position, top)
        }
    }
}

/** List of folders to pick one of; the pick goes to the listener with its position in [folders]. */
object FolderPicker {

    @JvmStatic
    fun show(context: Context, folders: List<*>, title: CharSequence, listener: common.CustomDialog.OnButtonClick) {
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
            folders.map { (it as SpinnerItem).getName()?.toString() ?: "" })
        DialogBuilder(context, DialogBuilder.DialogType.INFO)
            .setTitle(title)
            .setCustomView(list)
            .show { dialog ->
                list.setOnItemClickListener { _, view, position, _ ->
                    if (listener.onClick(dialog, view, position)) {
                        dialog.dismiss()
                    }
                }
            }
    }
}

/**
 * Overview images of the stored tracks in lists: the PNG the overview renderer stored in the
 * track's "overview_image" ([TrackPreviewCache]), read on a background thread.
 */
object TrackThumbnails {

    // track whose overview each view waits for
    private val pending = java.util.WeakHashMap<android.widget.ImageView, Long>()

    /** Shows [placeholder] in [view], then the stored overview of track [trackId] when it has one. */
    @JvmStatic
    fun load(trackId: Long, view: android.widget.ImageView, placeholder: android.graphics.drawable.Drawable) {
        synchronized(pending) { pending[view] = trackId }
        view.setImageDrawable(placeholder)
        TaskRunner.run(Runnable {
            val bitmap = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
                .rawQuery("SELECT overview_image FROM tracks WHERE _id = ?", arrayOf(trackId.toString())).use {
                    if (it.moveToFirst() && !it.isNull(0)) it.getBlob(0) else null
                }?.let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
                ?: return@Runnable
            TaskRunner.runOnUi(Runnable {
                if (synchronized(pending) { pending[view] } == trackId) {
                    view.setImageBitmap(bitmap)
                }
            })
        })
    }

    /** Drops the overview [view] waits for. */
    @JvmStatic
    fun cancel(view: android.widget.ImageView) {
        synchronized(pending) { pending.remove(view) }
    }
}

/**
 * Icon of a track's activity type beside its name in lists ([getCount] 0 for none): this build
 * holds no icons of activity types, so a type gets none.
 */
class IconInfo(val iconRes: Int) {

    fun getCount(): Int = if (iconRes != 0) 1 else 0

    companion object {
        @JvmStatic
        fun forType(typeId: Int): IconInfo = IconInfo(0)
    }
}

/**
 * Date input of a filter row: a date picker added at the end of [layout] (the row's check box
 * before it), shown only when [setVisible] says so.
 */
class DatePickerHelper(context: Context, layout: android.view.ViewGroup, withTime: Boolean) {

    private val picker = android.widget.DatePicker(context)

    init {
        layout.addView(picker)
    }

    fun setVisible(visible: Boolean) {
        picker.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }

    /** The date can be picked (the filter row's date is in use). */
    fun setDateEnabled(enabled: Boolean) {
        picker.isEnabled = enabled
    }

    /** The row's date is in use: the picker is shown and can be changed. */
    fun setEnabled(enabled: Boolean) {
        setVisible(enabled)
        setDateEnabled(enabled)
    }

    /** Shows the day of [timeMillis]. */
    fun setDate(timeMillis: Long) {
        val cal = java.util.Calendar.getInstance()
        cal.timeInMillis = timeMillis
        picker.updateDate(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH),
            cal.get(java.util.Calendar.DAY_OF_MONTH))
    }

    /** Start (midnight) of the picked day. */
    fun getDate(): Long {
        val cal = java.util.Calendar.getInstance()
        cal.clear()
        cal.set(picker.year, picker.month, picker.dayOfMonth)
        return cal.timeInMillis
    }
}

/**
 * The line style editor of tracks (o.LineStyleEditDialog, made by its class name; a missing editor
 * is logged): its start for a folder's tracks, and the result it
 * posts as an [EventBusEvents.ActivityResultEvent] (the style and whether the folder's style is used).
 */
object StyleEditorLauncher {

    private const val EDITOR = "o.LineStyleEditDialog"

    @JvmStatic
    fun launch(activity: HostActivity, requestCode: Int, style: GeoDataStyle, folderId: Long,
               useFolderStyle: Boolean, allowUseUnits: Boolean, allowUseFill: Boolean) {
        val args = android.os.Bundle().apply {
            putBoolean("EXTRA_USE_FOLDER", useFolderStyle)
            putByteArray("EXTRA_STYLE", style.getAsBytes())
            putInt("EXTRA_REQUEST_CODE", requestCode)
            putLong("EXTRA_FOLDER_ID", folderId)
            putBoolean("EXTRA_ALLOW_USE_UNITS", allowUseUnits)
            putBoolean("EXTRA_ALLOW_USE_FILL", allowUseFill)
        }
        try {
            val dialog = activity.supportFragmentManager.fragmentFactory
                .instantiate(activity.classLoader, EDITOR) as androidx.fragment.app.DialogFragment
            dialog.arguments = args
            activity.showDialog(dialog, "DIALOG_TAG_TRACK_STYLE_EDIT")
        } catch (e: androidx.fragment.app.Fragment.InstantiationException) {
            app.Logger4.w(e, "launch($requestCode, $folderId), no style editor")
        }
    }

    /** The result says to use the folder's style. */
    @JvmStatic
    fun getVisible(intent: android.content.Intent?): Boolean = intent?.getBooleanExtra("EXTRA_USE_FOLDER", false) ?: false

    /** The style of the result, null when it has none. */
    @JvmStatic
    fun getStyle(intent: android.content.Intent?): GeoDataStyle? =
        intent?.getByteArrayExtra("EXTRA_STYLE")?.let { bytes -> GeoDataStyle().also { it.parse(bytes) } }
}
