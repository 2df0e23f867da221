/*
 * Dialog that lets the user order several tracks, flip each one's direction and merge them. show()
 * packs a group id and track ids into the arguments, and onAttach reads them back and subscribes
 * to the view model's events. onCreateContent loads the tracks, builds the reorderable list and
 * wires up the merge and cancel buttons. Merge results come back through handleState, which swaps
 * the buttons for a status display.
 */
package o

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.Resource as TaskState
import com.dradenia.locus.core.R
import java.util.ArrayList

class MergeTracksDialog : ContentDialogFragment() {

    companion object {

        /**
         * These argument keys must match the ones read in onAttach.
         */
        fun show(activity: BaseActivity, groupId: Long, trackIds: LongArray) {
            val dialog = MergeTracksDialog()
            val bundle = Bundle()
            bundle.putLong("KEY_L_GROUP_ID", groupId)
            bundle.putLongArray("KEY_LA_TRACKS", trackIds)
            dialog.arguments = bundle
            FragmentUtils.showDialog(dialog, activity, "DIALOG_TAG_MERGE_TRACKS")
        }

    }

    /**
     * The defaults of 0 and an empty array apply when no arguments were set.
     */
    private var groupId = 0L
    private val titleText: String = ResourceUtils.getString(R.string.merge_tracks)
    private var trackIds = LongArray(0)

    override fun getTitleText(): CharSequence {
        return getTitle()
    }

    fun getTitle(): String {
        return titleText
    }

    override fun getLayoutId(): Int {
        return R.drawable.ic_track_merge
    }

    private val viewModel: TrackMerger by lazy {
        ViewModelProvider(this).get(TrackMerger::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // get arguments
        groupId =
            arguments?.getLong("KEY_L_GROUP_ID") ?: groupId
        // If the arguments are missing, the earlier values are kept.
        trackIds = arguments?.getLongArray("KEY_LA_TRACKS") ?: trackIds

        // observe state
        viewModel.eventsFlow.observe(this) { state ->
            handleState(state)
        }
    }

    override fun onCreateDialog(content: DialogContent): Dialog {
        val dialog = super.onCreateDialog(content)
        WindowUtils.makeTransparent(dialog.window)
        return dialog
    }

    override fun onCreateContent(
        dialogBuilder: DialogBuilder,
        savedInstanceState: Bundle?
    ): DialogContent {
        // setup dialog
        dialogBuilder.setCanceledOnTouchOutside(true)
        dialogBuilder.setDimAmount(DialogBuilder.LayoutType.FRAME_LAYOUT)
        dialogBuilder.setStyle(DialogBuilder.Style.FLAT)
        val content = dialogBuilder.inflate(R.layout.view_settings_merge_tracks)

        // get all data
        val tracks = ArrayList<Track2>()
        // Ids that are not found, or that are not Track2, are skipped, so fewer tracks than ids
        // can load.
        trackIds.forEach { trackId ->
            val data = TrackDatabases.DATABASE.getRecorder().find(trackId, false) as? Track2
            if (data != null) {
                tracks.add(data)
            }
        }

        // check basic usability (at least two tracks are needed)
        if (tracks.size <= 1) {
            // With zero or one loaded track, only this message is shown. No list or buttons are
            // set up, so ids [5, 7] with 7 missing end here.
            content.statusView()?.showMessage(
                    MessageText.FromRes(R.string.select_at_least_two_objects))
            return content
        }

        // reorder data - if we have more tracks
        if (tracks.size > 1) {
            // The list starts in ascending creation time, oldest first.
            tracks.sortWith(compareBy { it.timeCreated })
        }

        // prepare data for recycler view
        val chunks = ArrayList<ListItem>()
        tracks.forEach { track ->
            val chunk = ListItem(track.id)
            chunk.setTitle(track.name)
            chunk.setExtraText(createText(
                ResourceUtils.getString(R.string.original_direction),
                color = ThemeColors.colorOriginalDirection()))
            chunk.setIcon(viewModel.originalDirectionIcon())
            chunks.add(chunk)
        }

        // prepare list builder
        val builder = ReorderableListAdapter.Builder(requireActivity())
        builder.setItems(chunks)
        builder.setOnItemClickListener(object : ReorderableListAdapter.OnItemClickListener<ListItem> {
            override fun onItemClick(adapter: ReorderableListAdapter, item: ListItem, position: Int) {
                // check if we are on "unchanged state" position
                if (item.iconRes == viewModel.originalDirectionIcon()) {
                    item.setIcon(viewModel.oppositeDirectionIcon())
                    item.setExtraText(createText(
                        ResourceUtils.getString(R.string.opposite_direction),
                        color = ThemeColors.colorOppositeDirection()))
                } else {
                    item.setIcon(viewModel.originalDirectionIcon())
                    item.setExtraText(createText(
                        ResourceUtils.getString(R.string.original_direction),
                        color = ThemeColors.colorOriginalDirection()))
                }

                // refresh item
                adapter.refreshItem(position)
            }
        })

        // build list and attach it to recycler view
        builder.build()
        val recyclerView = builder.attach(
            content.findViewById<RecyclerView>(R.id.recycler_view))
        // The `!!` throws if attach left no adapter, and the cast assumes a
        // ReorderableListAdapter.
        val adapter = recyclerView.adapter!! as ReorderableListAdapter
        ReorderableListAdapter.setupList(recyclerView, adapter)

        // prepare checkboxes
        val checkBoxMerge = content.findViewById<CheckBox>(R.id.check_box_merge_with_gaps)
        // By default, merging with gaps is on and deleting the originals is off.
        checkBoxMerge.isChecked = true
        val checkBoxDelete = content.findViewById<CheckBox>(R.id.check_box_delete_original_tracks)
        checkBoxDelete.isChecked = false

        // setup listeners
        val script = content.buttons()
        // Passes the same chunks list that the adapter was given, with both checkbox states read
        // at click time.
        script?.setButton(DialogInterface.BUTTON_POSITIVE, R.string.merge_tracks) {
            viewModel.mergeTracks(
                chunks, groupId,
                checkBoxMerge.isChecked, checkBoxDelete.isChecked)
            true
        }
        content.buttons()?.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
            dismiss()
            true
        }

        return content
    }

    /**
     * Empty states are ignored. Any other state first removes the dialog's buttons and then shows
     * its status.
     */
    private fun handleState(state: TaskState<Unit>) {
        if (state is TaskState.Empty) {
            // do nothing
        } else {
            // remove all current content
            dialogContent().buttons()?.dismissAll()

            when (state) {
                is TaskState.Loading -> {
                    dialogContent().statusView()?.hide()
                }
                is TaskState.Success -> {
                    dialogContent().statusView()?.show()

                    // close dialog after message is shown on the screen
                    TaskRunner.runDelayed(2000L) {
                        dismissAllowingStateLoss()
                    }
                }
                is TaskState.Error -> {
                    // On error, the failure stays on screen and the dialog stays open without
                    // buttons.
                    dialogContent().statusView()?.showFailure()
                }
            }
        }
    }
}
