/*
 * Fills a LinearLayout with one view per recording action. Actions with id 30006 or 30007 start
 * RecordingFlow for the current recording, and all other actions are launched as a fresh
 * ActionItem through ActionLauncher.
 */
package o

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

internal class TrackRecordingMenuRead(private val recordings: List<RecordingAction>, private val recordingItem: TrackRecordingMenu) : (LinearLayout) -> Unit {
    override fun invoke(layout: LinearLayout) {
        recordings.forEach { recording ->
            if (listOf(30006, 30007).contains(recording.id.toInt())) {
                ActionViews.read(layout, recording) {
                    openRecording(recording, it)
                }
            } else {
                ActionViews.read(layout, recording) {
                    launch(recordingItem, recording, it)
                }
            }
        }
    }

    private fun openRecording(action: RecordingAction, view: View) {
        val activity = AppContext.activity() as BaseActivity
        // There must be a current recording at click time, or this throws NullPointerException.
        val recordingId = RecordingStore.instance.recordingController.currentRecording()!!.id
        // The action's tag must be a Track, or this throws.
        val layerId = (action.tag!! as Track).id
        RecordingFlow.start(activity, recordingId, layerId)
    }

    private fun launch(item: TrackRecordingMenu, action: RecordingAction, view: View) {
        val activity = AppContext.activity() as Activity
        val menuItem = TrackRecordingMenu.itemFor(item)
        // The clicked action's id is carried as the track type of the launched item.
        menuItem.trackType = action.id.toInt()
        // Uses the current recording's title if there is one, otherwise keeps the item's own
        // title.
        menuItem.title = RecordingStore.instance.recordingController.currentRecording()?.titleRes ?: menuItem.title
        ActionLauncher.launch(activity, menuItem)
    }
}
