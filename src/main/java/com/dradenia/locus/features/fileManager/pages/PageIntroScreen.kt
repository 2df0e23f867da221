/*
 * Builds the File Manager start page as a card-style menu in a RecyclerView, where each entry
 * carries a Runnable that opens a storage task on the host activity. buildItems assembles
 * SpinnerItem headers and entries, choosing branches by the data-transfer flag, the debug build
 * flag, a feature object obtained by reflection and the storage permission state. It then hands
 * the list to MenuListBuilder. The page listens on the default EventBus from attach until its view
 * is destroyed. An activity result with request code 11014 runs buildItems again, so the list
 * reflects a newly granted storage permission.
 */
package com.dradenia.locus.features.fileManager.pages

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.AppInfo
import o.BuildFlags
import o.ClassLookup
import o.ColoredHintView
import o.EventBusEvents
import o.FeatureBase
import o.LocusActivity
import o.LogLevel
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SpinnerItem
import o.StorageHelper
import o.Version
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.LogCategories
import o.LogCategory
import app.Logger4

/**
 * StartPage of File Manager.
 */
class PageIntroScreen : APageBase() {

    /**
     * Registration starts at attach, so the page is listening before its view is built.
     */
    override fun onAttach3(ctx: Context) {
        super.onAttach3(ctx)
        EventBus.getDefault().register(this)
    }

    /**
     * The layout root must be a RecyclerView, because buildItems casts view to it.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.view_recycler_view, parent, false)
    }

    override fun onViewCreated3(view: View, savedInstanceState: Bundle?) {
        // EventBus throws when an object is registered twice, hence the check. This re-registers a
        // page whose view is recreated after onDestroyView3 unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The list is built only once the view exists, since buildItems reads view.
        buildItems()
    }

    private fun buildItems() {
        // define components
        val items = arrayListOf<SpinnerItem>()

        // application root directory
        items.add(SpinnerItem.header(R.string.file_manager_set_root_dir_title))
        // While a data transfer is pending, the root-directory entry is replaced by a warning
        // entry. That entry starts the transfer and finishes the host activity.
        if (AppInfo.needsDataTransfer) {
            items.add(SpinnerItem(0L) {
                icon = R.drawable.ic_warning
                title = ResourceUtils.string(R.string.file_manager_app_data_transfer)

                descriptionRes = R.string.file_manager_app_data_transfer_desc
                action = Runnable {
                    LocusActivity.startDataTransfer(hostActivity)
                    hostActivity.finish()
                }
            })
        } else {
            items.add(SpinnerItem(0L) {
                icon = R.drawable.ic_home_outline
                titleRes = R.string.file_manager_set_root_dir
                description = ResourceUtils.string(R.string.file_manager_set_root_dir_desc_X,
                    Version.appName
                )

                action = Runnable {
                    LocusActivity.setRootDir(hostActivity)
                }
            })
        }

        // move customs
        items.add(SpinnerItem.header(R.string.file_manager_move_custom_title))
        items.add(SpinnerItem(0L) {
            icon = R.drawable.ic_content_files
            titleRes = R.string.file_manager_move_custom
            descriptionRes = R.string.file_manager_move_custom_desc

            action = Runnable {
                LocusActivity.moveCustom(hostActivity)
            }
        })

        // special options for debug
        if (BuildFlags.debug && !AppInfo.needsDataTransfer) {
            // Merge and move-root entries appear only in debug builds with no pending data
            // transfer, so they never sit beside the transfer warning above.
            items.add(SpinnerItem.header(R.string.file_manager_app_data_transfer))
            items.add(SpinnerItem(0L) {
                icon = R.drawable.ic_content_files
                titleRes = R.string.file_manager_merge_from
                descriptionRes = R.string.file_manager_merge_from_desc

                action = Runnable {
                    LocusActivity.mergeFrom(hostActivity, "", true, true)
                }
            })
            items.add(SpinnerItem(0L) {
                icon = R.drawable.ic_content_files
                titleRes = R.string.file_manager_move_root_to
                descriptionRes = R.string.file_manager_move_root_to_desc

                action = Runnable {
                    LocusActivity.moveRootTo(hostActivity)
                }
            })

            // alternative app available
            if (AppInfo.alternativeAppPackage().isNotBlank()) {
                // This entry is added only when alternativeAppPackage() is non-blank. Its title
                // and description both format alternativeAppName() into their strings.
                items.add(SpinnerItem(0L) {
                    icon = R.drawable.ic_content_files
                    title = ResourceUtils.string(R.string.file_manager_merge_alt_app_X,
                        AppInfo.alternativeAppName())
                    description = ResourceUtils.string(R.string.file_manager_merge_alt_app_desc_X,
                        AppInfo.alternativeAppName())

                    action = Runnable {
                        LocusActivity.mergeAlternativeApp(hostActivity)
                    }
                })
            }
        }

        // special options for debug; feature instance is resolved by reflection
        val instance = (ClassLookup.get('\u0000', 4, 4) as Class<*>).getField("\u0269").get(null)
        // get(null) reads a static field of the looked-up class, giving an instance. A no-argument
        // method on that instance returns the FeatureBase. Reflection wraps exceptions thrown by
        // the invoked method, so the catch rethrows the underlying cause when there is one. Any
        // failure here aborts buildItems, including in non-debug builds.
        val feature = try {
            (ClassLookup.get('\u0000', 4, 4) as Class<*>).getMethod("\u0399").invoke(instance) as FeatureBase
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The DEBUG section needs both the feature enabled and a debug build. Its entries open the
        // restart and exit info screens and the move-root and data-transfer pages directly.
        if (feature.isEnabled && BuildFlags.debug) {
            items += SpinnerItem.header("DEBUG")

            // show proper pictures
            items += SpinnerItem(0L) {
                icon = R.drawable.ic_info
                title = "Show 'INFO_SUCCESS_restart.png'"
                action = Runnable {
                    LocusActivity.showRestartInfo(hostActivity)
                }
            }
            items += SpinnerItem(0L) {
                icon = R.drawable.ic_info
                title = "Show 'INFO_SUCCESS_exit.png'"
                action = Runnable {
                    hostActivity.exitApp()
                }
            }
            items += SpinnerItem(0L) {
                icon = R.drawable.ic_info
                title = "Show 'PAGE_INFO_A11_OFFER_MERGE_OLD'"
                action = Runnable {
                    LocusActivity.moveRootTo(hostActivity, "/sdcard/Locus")
                    hostActivity.finish()
                }
            }

            items += SpinnerItem(0L) {
                icon = R.drawable.ic_info
                title = "Show 'PAGE_FORCE_MOVE_ROOT_INFO'"
                action = Runnable {
                    LocusActivity.startDataTransfer(hostActivity)
                    hostActivity.finish()
                }
            }
        }

        // call up options
        val recycler = view as RecyclerView
        // at first create and set basic adapter
        MenuListBuilder(requireContext()) {
            // The adapter is kept in a local so the storage hint below can be appended to it after
            // the menu items.
            val adapter = buildAdapter(items) {
                setMultiline(enabled = true)
            }
            setStyle(MenuAdapter.Style.CARDS)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // Items without a Runnable action are not run; they only produce a warning
                    // log.
                    if (item.action is Runnable) {
                        (item.action as Runnable).run()
                    } else {
                        val module = LogCategory.default
                        val tag = Logger4.callerTag(-1)
                        // The warning is written only when the default category's minimum priority
                        // is at or below WARN.
                        if (module.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, module.tagPrefix + tag, "itemOnClick, unknown item: $item")
                        }
                    }
                }
            })

            // show storage manager info
            if (BuildFlags.debug && StorageHelper.needsPermission() && !StorageHelper.hasPermission()) {
                // In debug builds that need a storage permission but lack it, a hint with a grant
                // button is appended to the list as an extra view.
                val view = LinearLayout(requireActivity())
                ColoredHintView.attach(view) {
                    textSec = ResourceUtils.string(R.string.file_manager_storage_manager_info_X,
                        Version.appName)
                    setButton(R.string.grant_permission) {
                        // The request code 11014 must match the one onEvent checks, or the list
                        // will not rebuild after the user answers the request.
                        StorageHelper.requestPermission(hostActivity, 11014)
                    }
                }
                adapter.addView(view)
            }

        }.attachTo(recycler)
    }

    override fun onDestroyView3() {
        super.onDestroyView3()
        // Unregistering here keeps result events from calling buildItems while no view exists.
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NewApi")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        val module = LogCategories.fileManager
        val tag = Logger4.callerTag(-1)
        if (module.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, module.tagPrefix + tag, "onEvent($event)")
        }
        // Only 11014, the storage permission request from the hint, is handled, and other codes
        // are ignored. Rebuilding checks hasPermission() again, so the hint is dropped once the
        // permission is granted.
        when (event.requestCode) {
            11014 -> {
                buildItems()
            }
        }
    }

    override fun onResume3() {
        super.onResume3()
        // The title is set on every resume, so returning to this page restores it.
        hostActivity.setTitle(R.string.file_manager)
    }
}
