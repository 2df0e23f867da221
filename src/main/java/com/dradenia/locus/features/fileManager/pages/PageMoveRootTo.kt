/*
 * Shows an info screen that asks the user to pick a directory, confirms the choice, then hands the
 * chosen TargetDirectory to MoveRootToModel.startMove. The positive button launches a system
 * directory request, and its result comes back as an EventBus ActivityResultEvent. The page
 * registers with EventBus in onAttach3 and unregisters in onDestroy. A parsed result either opens
 * a confirmation dialog or writes an ErrorInfo into model.loadState. Every loadState change is
 * passed to onActionChanged to update the LoadingSwitcher, and onBackPressed checks the same state
 * to keep the user on the page while loading.
 */
package com.dradenia.locus.features.fileManager.pages

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import o.AppInfo
import o.ContentBuilder
import o.ContentHolder
import app.DialogBuilder
import o.ErrorInfo
import o.ErrorLogger
import org.greenrobot.eventbus.EventBus
import o.EventBusEvents
import o.IntentHelper
import o.LoadState
import o.LoadingSwitcher
import o.MoveRootToModel
import org.greenrobot.eventbus.Subscribe
import o.TargetDirectory
import o.ResourceUtils
import o.ViewModelProvider
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class PageMoveRootTo : APageBase() {

    companion object {
        /**
         * Builder settings for this page: content inside a scroll view that fills its parent, with
         * the flat layout style.
         */
        private val PageMoveRootToConfig: ContentBuilder.() -> Unit = {
            setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
            setFillParent(true)
            setLayoutStyle(ContentBuilder.LayoutStyle.FLAT)
        }
    }

    // view model
    private lateinit var model: MoveRootToModel

    // holder
    private lateinit var contentHolder: ContentHolder
    /**
     * Taken from the built ContentHolder with a non-null assertion, so onCreateView throws if the
     * configured builder yields no loadingSwitcher.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    /**
     * The model is obtained here so it exists before onViewCreated attaches its loadState
     * observer.
     */
    override fun onAttach3(ctx: Context) {
        super.onAttach3(ctx)

        // init model
        model = ViewModelProvider(this).get(MoveRootToModel::class.java)

        // register events
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ctx = requireContext()

        // create content builder
        contentHolder = ContentBuilder(ctx, PageMoveRootToConfig)
            .build()
        loadingSwitcher = contentHolder.loadingSwitcher!!
        return contentHolder.containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fill with icon
        val icon = R.drawable.ill_page_merge_known
        val i01 = ResourceUtils.getS(R.string.file_manager_move_root_to_info_01)
        val i02 = ResourceUtils.getS(R.string.file_manager_move_root_to_info_02)
        loadingSwitcher.setInfo(icon, i01, i02)

        // set action for button
        loadingSwitcher.dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.continu) {
            // The request code 21251 must match the value onEvent checks, or the picked directory
            // is ignored.
            IntentHelper.requestDirectory(hostActivity, 21251)
            true
        }
        loadingSwitcher.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
            hostActivity.onBackPressed()
            true
        }

        // state change observer
        model.loadState.observe(this) { transfer ->
            onActionChanged(loadingSwitcher, transfer, true)
        }
    }

    override fun onResume3() {
        super.onResume3()
        // Sets the host title each time the page resumes.
        hostActivity.setTitle(R.string.file_manager_move_root_to)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns true while loadState is Loading, which consumes the back press and shows a "working"
     * notice. Otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean {
        // check if we're in busy mode
        if (model.loadState.value is LoadState.Loading) {
            ErrorLogger.showInfo(R.string.working)
            return true
        }

        // default behavior
        return super.onBackPressed()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the dialog and loadState updates
     * here run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // check result from directory request
        if (event.requestCode != 21251) {
            // Results for any other request code are left for other handlers.
            return
        }

        // check if we have chosen any directory
        if (event.resultCode != Activity.RESULT_OK) {
            // A cancelled picker only logs, and loadState is left as it was, so the info screen
            // stays.
            Logger4.d("onEvent($event), request canceled")
            return
        }

        // get information about result
        val ht = IntentHelper.parseDirectoryResult(hostActivity,
            event.resultCode, event.data)
        // The first value is a status code, and the second is the directory, which is read only
        // for status 1. Status 2, 3 and 4 each get their own error text, and anything else is
        // reported as unknown. For example, status 3 calls ErrorInfo.create(3, "T:Unable to obtain
        // absolute path").
        when (ht.first) {
            1 -> {
                showMoveConfirmation(ht.second!!)
            }

            3 -> {
                model.loadState.setError(ErrorInfo.create(ht.first,
                    "T:Unable to obtain absolute path"))
            }

            4 -> {
                model.loadState.setError(ErrorInfo.create(ht.first,
                    "T:Invalid received directory"))
            }

            2 -> {
                model.loadState.setError(ErrorInfo.create(ht.first,
                    "T:Received URI not valid"))
            }

            else -> {
                model.loadState.setError(ErrorInfo.create(ht.first,
                    "T:Unknown problem"))
            }
        }
    }

    /**
     * Show confirmation to move the root directory to the selected one.
     */
    private fun showMoveConfirmation(destDir: TargetDirectory) {
        // build message
        val message = SpannableStringBuilder()
        // The message is the formatted action text with the app name and destination path, then a
        // blank line, then the long-operation description.
        message.append(ResourceUtils.format(R.string.filesystem_move_custom_action_01_X,
            AppInfo.appName, destDir.path))
        message.append("\n\n")
        message.append(ResourceUtils.getS(R.string.filesystem_move_long_operation_desc))

        // prepare and show dialog!
        DialogBuilder(requireContext(), DialogBuilder.DialogType.QUESTION)
            .setMessage(message)
            .setPositiveButton(object : DialogBuilder.OnClickListener {
                // The move starts before the host is marked busy. Both happen only when the user
                // confirms.
                override fun onClick(dialog: DialogBuilder, view: View?, which: Int): Boolean {
                    // start move
                    model.startMove(destDir)

                    // set busy
                    hostActivity.busyState.isBusy = true
                    return true
                }
            })
            .show()
    }
}
