/*
 * Builds the list of actions shown in the track recording sheet and hands it to the sheet.
 * actions() takes the track list items that TrackList reports as hidden and drops those matched by
 * the menu's own action item. It then moves the item with id 10104 and the stabilized GPS item to
 * the front. read() copies that list and, if a recording is in progress, inserts a line or polygon
 * recording action chosen by geometry type. It passes the result to the sheet through a
 * TrackRecordingMenuRead callback and then hides the sheet view with animation.
 */
package o

import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ActionMenu.ActionItem
import o.GeometryType

class TrackRecordingMenu(private val mainActivity: MainActivityGis, private val sheet: RecordingSheet) {

    companion object {
        /**
         * Inserts at a position read from settings. ArrayList.add throws IndexOutOfBoundsException
         * unless that index lies between 0 and the current list size.
         */
        private fun addRecordingAction(actions: MutableList<RecordingAction>, recording: TrackRecording, id: Int, title: Int, icon: Int) {
            val index = AppSettings.getInt(R.integer.param_recording_index)
            actions.add(index, RecordingAction(id) {
                it.setTitle(title)
                it.setIcon(icon)
                it.recording = recording
            })
        }

        /**
         * Each call returns a new ActionItem with id 20000, so callers can change it without
         * affecting other callers.
         */
        fun itemFor(item: TrackRecordingMenu): ActionItem {
            return item.newActionItem()
        }
    }

    private fun newActionItem(): ActionItem {
        return ActionItem(20000)
    }

    fun read() {
        // The copy is the list that addRecordingAction inserts into.
        val actions = ArrayList(actions())
        val recording = mainActivity.recordingController.currentRecording()
        if (recording != null) {
            // Point geometry has no branch here, so point recordings add no recording action.
            when (recording.geometryType) {
                GeometryType.LINESTRING,
                GeometryType.MULTILINESTRING -> {
                    // Without a current track the action starts a new line; with one, it extends
                    // that track.
                    val title = if (mainActivity.recordingController.currentTrack() == null) R.string.record_line else R.string.extend_by_recording
                    // Id 30006, like 30007 below, is what TrackRecordingMenuRead checks to send
                    // the click to RecordingFlow instead of ActionLauncher.
                    addRecordingAction(actions, recording, 30006, title, R.drawable.ic_track_record)
                }
                GeometryType.POLYGON,
                GeometryType.MULTIPOLYGON -> {
                    val title = if (mainActivity.recordingController.currentTrack() == null) R.string.record_polygon else R.string.extend_by_recording
                    addRecordingAction(actions, recording, 30007, title, R.drawable.ic_track_record)
                }
            }
        }
        sheet.read(TrackRecordingMenuRead(actions, this))
        ViewUtils.setVisibleAnimated(sheet.view, false)
    }

    private fun actions(): List<RecordingAction> {
        // The second condition keeps only items that TrackList reports as hidden.
        val actions = TrackList.items().filter { !newActionItem().matchesId(it.id.toInt()) && TrackList.isHidden(it.id) }.toMutableList()
        // the offline recording action goes first, the stabilized GPS action second, the rest keeps its order
        val offlineRecordingIndex = actions.indexOfFirst { it.id == 10104L }
        // Removing this item first means the stabilized GPS index below is found in the shortened
        // list.
        val offlineRecording = offlineRecordingIndex.let { if (it >= 0) actions.removeAt(it) else null }
        // A tag that is not an Intent yields null through the safe cast and never matches. For
        // example, [A, S, 10104, B] becomes [10104, S, A, B].
        val stabilizedGpsIndex = actions.indexOfFirst { (it.tag as? android.content.Intent)?.component?.className == "com.dradenia.locus.feature.stabilizedGps.StabilizedGpsActivity" }
        val stabilizedGps = stabilizedGpsIndex.let { if (it >= 0) actions.removeAt(it) else null }
        val reordered = ArrayList<RecordingAction>()
        offlineRecording?.let { reordered.add(it) }
        stabilizedGps?.let { reordered.add(it) }
        reordered.addAll(actions)
        return reordered
    }

}
