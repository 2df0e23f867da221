/*
 * Lets the user merge two or more stored tracks into one group, choosing a direction for each. The
 * companion factory packs the group id and track ids into arguments, onAttach reads them back and
 * subscribes to the view model's result, and createContent builds a list of the resolvable tracks
 * sorted by creation time, where tapping a row flips its direction. The positive button passes
 * that list, the target group and both checkbox states to the view model's merge. applyResult then
 * drives the loader view and, on success, closes the dialog after a delay.
 */
package com.dradenia.locus.data.tracks.gui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.locus.core.R
import o.ActivityBase
import o.BaseAdapterSimple
import o.ContentBuilder
import o.ContentHolder
import o.ErrorViewFactory
import o.KeyboardHelper
import o.MenuListBuilder
import o.RecyclerTools
import o.Resource
import o.SpinnerItem
import o.ThemeColors
import o.Track
import o.TrackDataSource
import o.TrackMergeViewModel
import o.ResourceUtils
import o.ViewModelProvider
import o.getTrack
import o.observe
import o.spannableText

class TrackMergeDialog : DialogFragment2() {

    companion object Factory {

        /**
         * The argument keys here must match the ones read in onAttach, and the dialog is shown
         * under a fixed fragment tag.
         */
        fun show(act: ActivityBase, groupId: Long, tracks: LongArray) {
            val dlg = TrackMergeDialog().apply {
                arguments = Bundle().apply {
                    putLong("KEY_L_GROUP_ID", groupId)
                    putLongArray("KEY_LA_TRACKS", tracks)
                }
            }
            act.showFragment(dlg, "DIALOG_TAG_MERGE_TRACKS")
        }
    }

    private var groupId = 0L
    override val logTag: String = ResourceUtils.getS(R.string.merge_tracks)
    override val logState: Int = R.drawable.ic_track_merge
    private var tracks = longArrayOf()
    private val viewModel: TrackMergeViewModel by lazy { ViewModelProvider(this).get(TrackMergeViewModel::class.java) }

    /**********************************************
     **** LIFE CYCLE
     **********************************************/

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // get data for merge
        groupId = arguments?.getLong("KEY_L_GROUP_ID") ?: groupId
        tracks = arguments?.getLongArray("KEY_LA_TRACKS") ?: tracks

        // setup observer
        viewModel.result.observe(this) { applyResult(it) }
    }

    /**********************************************
     **** SHOW DIALOG
     **********************************************/

    override fun createDialog(content: ContentHolder): Dialog = super.createDialog(content).apply {
        ErrorViewFactory.setupWindow(window)
    }

    override fun createContent(gen: ContentBuilder, savedState: Bundle?): ContentHolder = gen.apply {
        setCancelable(true)
        setScrollType(ContentBuilder.ScrollType.FRAME_LAYOUT)
        setLayoutStyle(ContentBuilder.LayoutStyle.FLAT)
    }.inflate(R.layout.view_settings_merge_tracks).apply {
        // Ids that TrackDataSource cannot resolve are dropped. For example, three ids with one
        // missing still leave two tracks, so the merge list is shown.
        val currentTracks = tracks.mapNotNullTo(mutableListOf<Track>()) { TrackDataSource.get().getTrack(it) }
        if (currentTracks.size > 1) {

            // prepare list of available tracks
            val items = mutableListOf<SpinnerItem>()
            // Sorting by createdTime fixes the row order, which is also the order of the sources
            // handed to merge.
            currentTracks.sortBy { it.createdTime }
            currentTracks.forEach {
                SpinnerItem(it.id).apply {
                    name = it.name
                    subtitle = ResourceUtils.getS(R.string.original_direction).spannableText(
                        color = ThemeColors.originalColor()
                    )
                    // Each item's value holds its direction, and every track starts in its
                    // original direction.
                    value = viewModel.originalDirection()
                }.also { items.add(it) }
            }

            // build menu
            val menu = MenuListBuilder(requireActivity()).apply {
                setItems(items)
                setItemClickListener(object : BaseAdapterSimple.ItemClickListener {
                    override fun onItemClick(adapter: BaseAdapterSimple, item: SpinnerItem, position: Int) {
                        (item.value == viewModel.originalDirection()).let {
                            if (it) {
                                item.value = viewModel.oppositeDirection()
                                item.subtitle = ResourceUtils.getS(R.string.opposite_direction).spannableText(
                                    color = ThemeColors.oppositeColor()
                                )
                            } else {
                                item.value = viewModel.originalDirection()
                                item.subtitle = ResourceUtils.getS(R.string.original_direction).spannableText(
                                    color = ThemeColors.originalColor()
                                )
                            }
                            adapter.notifyItemChanged(position)
                        }
                    }
                })
                build()
            }

            // attach to recycler view
            val recyclerView = menu.attachTo(findViewById(R.id.recycler_view))
            recyclerView.also {
                RecyclerTools.setup(
                    recyclerView = it,
                    adapter = it.adapter as BaseAdapterSimple
                )
            }

            // check boxes
            val cbMergeWithLines: CheckBox = findViewById(R.id.check_box_merge_with_gaps)
            // By default, gaps between tracks are joined with lines and the original tracks are
            // kept.
            cbMergeWithLines.isChecked = true
            val cbDeleteOriginal: CheckBox = findViewById(R.id.check_box_delete_original_tracks)
            cbDeleteOriginal.isChecked = false

            // process commands
            dialog?.setButton(AlertDialog.BUTTON_POSITIVE, R.string.merge_tracks) {
                // merge receives the same SpinnerItem objects the adapter displays, so the
                // direction toggles made by taps are read from their values.
                viewModel.merge(
                    sources = items,
                    toGroupId = groupId,
                    interpolateLines = cbMergeWithLines.isChecked,
                    deleteOriginal = cbDeleteOriginal.isChecked
                )
                true
            }
            dialog?.setButton(AlertDialog.BUTTON_NEGATIVE, R.string.cancel) {
                cancelMerge()
                true
            }
        } else {
            // With fewer than two resolved tracks, neither button handler is set and only this
            // message is shown.
            loader?.showMessage(ResourceUtils.getS(R.string.select_at_least_two_objects))
        }
    }

    private fun applyResult(result: Resource<Unit>) {
        // EMPTY results are ignored, so the loader keeps whatever state it is already showing.
        if (result.status == Resource.Status.EMPTY) {
            return
        }
        when (result.status) {
            Resource.Status.LOADING -> getContent().loader?.showLoading()
            Resource.Status.SUCCESS -> {
                getContent().loader?.showContent()
                // After a success, the content stays visible for 2000 ms before the dialog is
                // dismissed and finishMerge runs.
                KeyboardHelper.postDelayed(2000) {
                    // Runs only after a successful merge, once the result has been shown.
                    getContent().dialog?.dismiss()
                    finishMerge()
                }
            }
            Resource.Status.ERROR -> {
                // On ERROR, the loader shows its error view and the dialog stays open.
                getContent().loader?.showError()
            }
            else -> {}
        }
    }
}
