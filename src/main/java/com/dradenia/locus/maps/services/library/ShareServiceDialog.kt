/*
 * Shows a bottom-sheet dialog where the user rates, tags and submits a selected map service. The
 * static show() first runs a task through TaskRunner. Only when that task succeeds, and after a
 * short delay, does it build the dialog with the service stored in its arguments and show it on
 * the current activity. On attach, a ShareViewModel is built from those arguments, and the dialog
 * closes at once if the model has no service. Two observed load states then drive the screen: the
 * prepare state chooses between the editable form and a loading or error view, and the share state
 * reports submission progress and closes the dialog on success.
 */
package com.dradenia.locus.maps.services.library

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.locus.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import o.ActivityProvider
import o.BottomSheetController
import o.ButtonPanel as ButtonsPanel
import o.BottomSheetDialogEx
import o.EmptyStateItem
import o.ErrorLogger
import o.ExecutionMode
import o.KeyboardHelper
import o.LoadState
import o.LoadingSwitcher
import o.MapThemeListView
import o.TaskRunner.ResultCallback
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore as ShareResult
import o.ShareViewModel
import o.TagChipGroup
import o.TagHelper
import o.TaskRunner
import o.ResourceUtils
import o.WmsMapArgs
import o.bytes
import o.isProtected
import o.item
import o.setVisible
import app.Logger4

class ShareServiceDialog : BottomSheetDialogFragmentEx() {

    companion object {

        @JvmField
        val INSTANCE: Companion = this

        /**
         * Run dialog for sharing selected service.
         */
        fun show(service: WmsMapArgs) {
            // The task runs asynchronously behind a progress dialog. The share dialog is opened
            // only from onSuccess; a failure is just passed to ErrorLogger and no dialog appears.
            TaskRunner.execute(20298, object : ResultCallback<ShareResult> {

                override fun onSuccess(result: ShareResult) {
                    KeyboardHelper.postDelayed(500L) {
                        // The activity is looked up only after the 500 ms delay. If there is none
                        // by then, or it is finishing, a warning is logged and nothing is shown.
                        val activity = ActivityProvider.getCurrentActivity()
                        if (activity == null || activity.isFinishing) {
                            Logger4.w("onSuccess(),activity is not valid")
                            return@postDelayed
                        }
                        val dialog = ShareServiceDialog()
                        dialog.arguments = Bundle().apply {
                            // The service travels in its byte form under the key "service".
                            // ShareViewModel later receives the whole arguments bundle in
                            // onAttach.
                            putByteArray("service", service.bytes)
                        }
                        activity.showDialogFragment(dialog, "DIALOG_TAG_SHARE_SERVICE")
                    }
                }

                override fun onFailure(result: EmptyStateItem) {
                    ErrorLogger.log(result)
                }
            }, true, TaskRunner.Requirement.NOT_NEEDED, ExecutionMode.ASYNC_WITH_DIALOG)
        }
    }

    private lateinit var model: ShareViewModel

    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var buttons: ButtonsPanel
    private lateinit var tvInfo: TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var chgTags: TagChipGroup
    private lateinit var btnAddTag: ImageButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A custom factory is needed because ShareViewModel takes the arguments bundle. Because
        // the provider is scoped to this fragment, a model already stored for it is reused and
        // create is not called again.
        model = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ShareViewModel(requireArguments()) as T
            }
        }).get(ShareViewModel::class.java)

        // check loaded service
        if (model.service == null) {
            Logger4.w("onAttach(), service not loaded")
            // Returning here leaves both observers unregistered, so neither state callback runs
            // for this dialog.
            dismiss()
            return
        }

        // register observers
        model.prepareData.atObserve(this) {
            onPrepareTaskChanged(it)
        }
        model.shareData.atObserve(this) {
            onShareTaskChanged(it)
        }
    }

    @SuppressLint("InflateParams")
    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // build view
        val rootView = inflater.inflate(R.layout.wsl_share_dialog, null)
        // Without a service the view lookups below are skipped. The lateinit views then stay
        // uninitialised, which is fine because no observer exists to reach them.
        if (model.service == null) return rootView

        // set loading switcher
        loadingSwitcher = LoadingSwitcher(rootView, R.id.content_container).apply {
            showContent()
        }

        // setup header
        rootView.findViewById<MapThemeListView>(R.id.liv_header)
                .setupFromItem(model.service!!.item)

        // set views
        tvInfo = rootView.findViewById(R.id.text_view_info)
        ratingBar = rootView.findViewById(R.id.rating_bar)
        chgTags = rootView.findViewById(R.id.chip_group_tags)
        btnAddTag = rootView.findViewById(R.id.button_add_tag)
        buttons = rootView.findViewById(R.id.panel_buttons)

        // check if we can continue
        onPrepareTaskChanged(model.prepareData.get())

        // return root view
        return rootView
    }

    override fun onDialogCreated(dia: BottomSheetDialogEx, controller: BottomSheetController) {
        super.onDialogCreated(dia, controller)

        // expand bottom sheet dialog
        controller.sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Called by [model] after prepare share task is finished.
     */
    private fun onPrepareTaskChanged(state: LoadState<Unit>) {
        Logger4.d("onPrepareTaskChanged($state)")
        // Ready fills in the form. Error and Loading replace the switcher's buttons with a single
        // Close button. Any other state throws.
        when (state) {
            // prepare for record edit
            is LoadState.Ready -> setupContent()
            // some error occurred, cannot continue
            is LoadState.Error -> {
                loadingSwitcher.showError(state.error)
                setupCloseButton()
            }
            // loading in progress
            is LoadState.Loading -> {
                loadingSwitcher.showLoading()
                setupCloseButton()
            }
            // unknown state, we cannot continue
            else -> throw IllegalArgumentException("Unsupported state: $state")
        }
    }

    private fun setupContent() {
        // setup rating
        if (model.draft.rating > 0) {
            ratingBar.rating = model.draft.rating.toFloat()
        }
        ratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(bar: RatingBar, rating: Float, fromUser: Boolean) {
                // Fractional ratings are truncated, so 3.5 stars is stored as 3.
                model.setRating(rating.toInt())
            }
        }

        // tags
        TagHelper.showTags(chgTags, model.draft.tags)
        // The add button is visible only while there are fewer than 5 tags: 4 tags show it, 5 hide
        // it. This is evaluated only when the form is set up.
        btnAddTag.setVisible(model.draft.tags.size < 5)
        btnAddTag.setOnClickListener {
            TagHelper.pickTags(requireContext(), model.tagEditTarget, model.draft.tags)
        }

        // setup buttons
        buttons.clearButtons()
        buttons.setButton(DialogInterface.BUTTON_POSITIVE, R.string.submit) {
            // Submitting only starts the share; its progress and result come back through
            // onShareTaskChanged.
            model.share()
            false
        }
        buttons.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
            dismiss()
            false
        }

        // info view
        when {
            // editing existing layer from library
            model.isEditingInLibrary() -> {
                tvInfo.text = ResourceUtils.getS(R.string.wsl_edit_in_library_info)
            }

            // version not protected
            !model.service!!.isProtected -> {
                tvInfo.text = ResourceUtils.getS(R.string.wsl_add_to_library_info)
            }

            // protected service, so we cannot share
            else -> {
                tvInfo.setText(R.string.wsl_share_info_protected)
                buttons.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false)
            }
        }

        // everything is ready, switch to content
        loadingSwitcher.showContent()
    }

    /**
     * Called by [model] after sharing task is finished.
     */
    private fun onShareTaskChanged(state: LoadState<Unit>) {
        Logger4.d("onShareTaskChanged($state)")
        when (state) {
            // successfully finished task
            is LoadState.Ready -> {
                hideKeyboard()

                // show final message and close dialog
                val message = ResourceUtils.getS(R.string.wsl_share_info_success)
                loadingSwitcher.showMessage(message)
                // The dialog closes after a medium delay so the success message can be read.
                // dismissAllowingStateLoss avoids an exception if the fragment's state has been
                // saved before the delayed call runs.
                KeyboardHelper.postDelayed(ErrorLogger.Delay.MEDIUM.millis()) {
                    dismissAllowingStateLoss()
                }
            }
            // some error occurred, so task is not finished
            is LoadState.Error -> {
                // show error
                loadingSwitcher.showError(state.error)
                // After an error only Close is offered; the form's Submit button is no longer
                // available from this screen.
                setupCloseButton()
            }
            // loading in progress
            is LoadState.Loading -> {
                // setup UI
                val message = ResourceUtils.getS(R.string.working)
                loadingSwitcher.showMessage(message, true)
                setupCloseButton()
            }
            // unknown state, we cannot continue
            else -> throw IllegalArgumentException("Unsupported state: $state")
        }
    }

    /**
     * This sets up the loading switcher's own button panel, not the form's buttons, so it affects
     * only the loading, message and error screens.
     */
    private fun setupCloseButton() {
        loadingSwitcher.buttonsView.clearButtons()
        loadingSwitcher.buttonsView.setButton(DialogInterface.BUTTON_NEGATIVE,
                R.string.close){
            dismiss()
            false
        }
    }
}
