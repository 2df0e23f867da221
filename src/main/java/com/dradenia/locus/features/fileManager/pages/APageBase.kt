package com.dradenia.locus.features.fileManager.pages

import android.content.Context
import android.view.Gravity
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.LoadState
import o.LoadingSwitcher
import o.FileManagerActivity as LocusActivity

/**
 * Base for file manager pages. The host activity is kept in act, and the page title is set from
 * titleRes each time the page resumes.
 */
abstract class APageBase : FragmentEx() {

    /**
     * Parent activity.
     */
    lateinit var act: LocusActivity

    /**
     * Text resource used as title of this fragment.
     */
    open val titleRes = R.string.file_manager

    /**
     * Sets act before any view code runs. The host must be a LocusActivity, or this cast throws
     * ClassCastException. Reading act before attach throws, because it is lateinit.
     */
    override fun onAttach3(ctx: Context) {
        super.onAttach3(ctx)

        // set host activity
        act = ctx as LocusActivity
    }

    /**
     * The title is applied on every resume, so a subclass changes it by overriding titleRes.
     */
    override fun onResume3() {
        super.onResume3()

        // update title
        act.setTitle(titleRes)
    }

    /** Back was pressed: true when the page handled it. */
    open fun onBackPressed(): Boolean = false

    /**
     * Called when the action changed.
     * @param loadingSwitcher holder to extract state layout from
     * @param action represents current action state
     * @param withRoot if root page should be showed directly
     */
    fun onActionChanged(
            loadingSwitcher: LoadingSwitcher,
            action: LoadState<Pair<CharSequence, Int>>,
            withRoot: Boolean = false) {

        // Success needs no handling here.
        when (action) {
            is LoadState.Success -> {}
            is LoadState.Ready -> {
                // hide elements
                act.pageController.reset()
                // Ready resets the page controller first. It then either leaves this page or, when
                // withRoot is set, opens the root page instead.
                if (!withRoot) {
                    act.popBack()
                } else {
                    act.openRoot()
                }
            }
            is LoadState.Error -> {
                // show page with error
                act.pageController.showError(action.message)
                // The error goes both to the page controller and to the switcher's error view.
                loadingSwitcher.showError(action.message.get(act))
            }
            is LoadState.Loading -> {
                // handle progress
                // hide any current content, working on action
                loadingSwitcher.resetState(gravity = Gravity.START or Gravity.CENTER_VERTICAL)
                // A Loading state without a value throws here. The Int is passed first and the
                // text second.
                loadingSwitcher.showProgress(action.value!!.second, action.value!!.first)
            }
            else -> {}
        }
    }
}
