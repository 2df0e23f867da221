/*
 * Lets the user pick one installed application entry and posts the choice back as an
 * activity-result event on the EventBus. The companion show method packs the request code, title
 * and invert-button switch into the fragment arguments. createDialog2 builds a recycler-backed
 * content holder and at once starts loadApps, which runs a background task and hands its list to
 * showApps. showApps either puts the task's text into the loading switcher or fills the recycler
 * with clickable entries. A click turns the chosen ResolveInfo into package and class names, posts
 * them with the stored request code and dismisses the dialog.
 */
package com.dradenia.locus.gui.screens

import o.show
import common.CustomDialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppActions
import o.AppContext
import o.BaseActivity
import app.ColoredHintView
import o.ContentBuilder
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import o.IntentHelper
import o.FeatureFlags
import o.LoadingSwitcher
import o.MenuAdapter
import o.MenuListBuilder
import o.PaidFeatures
import o.ResourceUtils
import o.SpinnerItem
import o.TaskCallback
import o.TaskRunner
import o.ViewBinder
import o.toAppItem
import org.greenrobot.eventbus.EventBus

/**
 * Dialog that allows user to choose one of installed applications and return
 * back result with intent.
 */
class PickAppDialog : DialogFragmentEx() {

    companion object {

        /**
         * Display dialog; picked application is posted back with given request code.
         */
        fun show(act: ActivityBase, requestCode: Int, title: CharSequence = "",
                 allowClassSelection: Boolean = true) {
            // Arguments are the only channel for these values, so they survive fragment
            // re-creation; the tag identifies this dialog in the fragment manager.
            act.showDialogFragment(PickAppDialog().apply {
                arguments = Bundle().apply {
                    putInt("requestCode", requestCode)
                    putCharSequence("title", title)
                    putBoolean("allowClassSelection", allowClassSelection)
                }
            }, "DIALOG_TAG_PICK_INSTALLED_APP")
        }
    }

    /**
     * Reference into current running activity.
     */
    private lateinit var act: BaseActivity

    /**
     * Indicator to represent if app or concrete class selection is enabled.
     */
    private var classSelectionEnabled = false

    /**
     * Main content holder.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var recyclerView: RecyclerView


    /**
     * The cast below throws if the host is not a BaseActivity, so this dialog can only be shown
     * from one.
     */
    override fun onAttach(ctx: Context) {
        // call super
        super.onAttach(ctx)

        // save reference of current context
        act = ctx as BaseActivity
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // build main content
        val holder = ContentBuilder(requireActivity()) {
            isScrollable = true
            scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW
        }.build().also {
            // Both lateinit fields must be set here, before loadApps below, because loadApps
            // touches loadingSwitcher at once; the !! throws if the builder produced no loading
            // switcher.
            loadingSwitcher = it.loadingSwitcher!!
            recyclerView = it.containerView as RecyclerView
        }
        // The first load always runs with classSelectionEnabled set to true.
        loadApps(reload = true)


        // fetch external title text
        val titleText = arguments?.getCharSequence("title")?.takeIf { !it.isBlank() }
                ?: ResourceUtils.getString(R.string.choose_application)

        // create main builder
        val builder = CustomDialog.Builder(act, true).apply {
            setTitle(titleText, R.drawable.ic_panel_functions)

            // add additional action to invert loaded app / class
            val args = arguments
            // The invert button appears only when arguments exist and carry allowClassSelection
            // true, which show passes by default.
            if (args != null && args.getBoolean("allowClassSelection")) {
                // Each tap flips the mode, true then false then true again, and reloads the whole
                // list every time.
                addIconButton(R.drawable.ic_invert, object : CustomDialog.OnButtonClick {
                    override fun onClick(
                        dialog: CustomDialog?,
                        dialogBtn: View?,
                        dialogListId: Int
                    ): Boolean {
                        // reload with inverted indicator
                        loadApps(!classSelectionEnabled)
                        return false
                    }
                })
            }

            setView(holder.view, true)
        }

        // build dialog
        return builder.create()
    }

    /**
     * The parameter becomes the new classSelectionEnabled value and the background task reads its
     * negation; the loading switcher is put back into its loading state before the task starts.
     */
    private fun loadApps(reload: Boolean) {
        // set 'classSelectionEnabled' indicator
        classSelectionEnabled = reload

        // reset state of loading switcher
        loadingSwitcher.setLoading()

        // reload apps and wait for result
        TaskRunner(object : TaskCallback {
            // Both fields are written by the background step and read in onFinished, carrying one
            // run's result between the two callbacks.
            private var titleText: CharSequence? = null
            private val appsData = ArrayList<ResolveInfo>()

            // appsData is passed to buildTitle together with the inverted mode flag; whatever the
            // list then holds, plus the returned text, goes to showApps.
            override fun doInBackground(task: TaskRunner) {
                // fetch data
                titleText = AppActions.buildTitle(appsData, !classSelectionEnabled)
            }

            override fun onFinished() {
                showApps(appsData, titleText)
            }
        }, null).execute()
    }

    /**
     * Show loaded applications, or the title text if none were loaded.
     */
    private fun showApps(data: List<ResolveInfo>, titleText: CharSequence?) {
        // With an empty list only the text from buildTitle is shown, or an empty string when it is
        // null, and the content view is not switched on.
        if (data.isEmpty()) {
            loadingSwitcher.setText(titleText ?: "")
        } else {
            // transform data
            val items = data.map {
                it.toAppItem()
            }

            // create adapter
            MenuListBuilder(act).also {
                it.setItems(items)
                val adapter = it.setup()
                // The hint banner is added as a list header only when this feature flag is on, and
                // its read-more button only when that paid feature is enabled.
                if (FeatureFlags.showLinkBanner) {
                    adapter.setHeader(LinearLayout(act).apply {
                        ColoredHintView.addInfo(this) {
                            setTextSec(ResourceUtils.getString(R.string.add_link_program_limited))
                            if (PaidFeatures.isEnabled(76)) {
                                setButton(R.string.read_more) {
                                    PaidFeatures.openFeature(act, 76)
                                }
                            }
                        }
                    })
                }

                // register item click listener
                it.setItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(
                            mAdapter: MenuAdapter,
                            item: SpinnerItem,
                            position: Int
                    ) {
                        // The cast assumes each item's value is a ResolveInfo; any other type
                        // throws ClassCastException here.
                        val ri = item.value as ResolveInfo

                        // construct intent for returning user choice
                        val fBrowserIntent = IntentHelper.createComponentIntent(ri, Intent.ACTION_MAIN, null)
                        // Either name is null when the built intent has no component.
                        val appName = fBrowserIntent.component?.packageName
                        val className = fBrowserIntent.component?.className

                        // send back result
                        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(
                            arguments?.getInt("requestCode") ?: -1,
                            Activity.RESULT_OK,
                            Intent().let {
                                // The posted request code is -1 only when there are no arguments
                                // at all; a Bundle lacking the key yields 0. The names travel as
                                // extras named packageName and className.
                                it.putExtra("packageName", appName)
                                it.putExtra("className", className)
                                it
                            })
                        )

                        // finish dialog
                        dismiss()
                    }
                })

                // bind to recycler view
                it.show(recyclerView).also {
                    // bind adapter
                    ViewBinder.attachTo(it)
                }
            }

            // inform user how app was loaded
            if (classSelectionEnabled) {
                // For example, 12 loaded entries in class-selection mode give loaded_X_apps
                // formatted with 12; the other mode uses loaded_X_screens.
                val msg = ResourceUtils.getString(R.string.loaded_X_apps, data.size)
                ErrorLogger.show(msg)
            } else {
                val msg = ResourceUtils.getString(R.string.loaded_X_screens, data.size)
                ErrorLogger.show(msg)
            }

            // show loaded content
            loadingSwitcher.showContent(true)
        }
    }
}
