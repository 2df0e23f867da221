/*
 * Shows a collapsible list of maps for quick switching, filled from QuickMapSwitchModel's
 * mapsData. onAttach creates the model, onCreateView builds the header and list, and onViewCreated
 * then starts observing, so the observer only runs once the list and loading switcher exist. A
 * Loading state shows the loading view, and a Ready state rebuilds the list. In that list, tapping
 * an online map downloads it, a local map opens it and a Runnable runs, and a successful outcome
 * closes the current activity. A hint snackbar is kept in the companion and re-pointed at each
 * rebuilt list until the view is destroyed.
 */
package com.dradenia.locus.features.quickMapSwitch

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import common.A
import common.AppActions
import o.ContentBuilder
import o.FabHelper
import common.Instance
import common.LoadState
import o.LoadingSwitcher
import common.MapManager
import common.MapSourceInfo
import o.MenuAdapter
import o.MenuListBuilder
import common.OnlineMap
import common.QuickMapSwitchModel
import common.ScreenOpener
import common.ScreenType
import common.Snackbar
import o.SpinnerItem

/**
 * Fragment with a list of maps for quick switching between them.
 */
class QuickMapSwitch : FragmentEx() {

    companion object {
        /**
         * Kept in the companion until the view is destroyed; only the most recently
         * created snackbar is held and re-pointed at each new list.
         */
        private var sSnackbar: Snackbar? = null
    }

    private lateinit var model: QuickMapSwitchModel
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var list: RecyclerView

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // initialize view model
        model = ViewModelProvider(this)[QuickMapSwitchModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        vg: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val builder = ContentBuilder(requireActivity()) {
            setMode(ContentBuilder.Mode.BASE)
            setCollapsible(true)
            setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
        }

        val contentHolder = builder.build()

        // set header
        contentHolder.header!!.apply {
            reset()
            setTitle(R.string.quick_map_switch)

            // The header action with id 0 opens the screen with id 10024, tagged as coming from
            // QUICK_MAP_SWITCH, and then closes the current activity.
            addAction(0, R.string.map_manager, R.drawable.ic_map, View.OnClickListener {
                // open screen from the header action and close current activity
                val act = Instance.getCurrentActivity()
                ScreenOpener.open(
                    id = 10024L,
                    act = act,
                    src = it,
                    type = ScreenType.QUICK_MAP_SWITCH
                )

                act.closeActivity()
            }, 2)
        }

        // set content for root
        this.loadingSwitcher = contentHolder.loadingSwitcher!!
        // Throws if the builder produced no loading switcher or if its list is not a RecyclerView.
        this.list = contentHolder.recyclerView as RecyclerView

        return contentHolder.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // observe map data
        model.mapsData.observe(this) { state -> applyState(state) }
    }

    override fun onResume() {
        super.onResume()

        // add hint snackbar
        if (FabHelper.isVisible(list)) {
            Snackbar("").apply {
                attachTo(list)
            }.also {
                sSnackbar = it
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the companion reference so the snackbar tied to this view is not held after the
        // view is gone.
        sSnackbar = null
    }

    private fun applyState(state: LoadState<List<SpinnerItem>>) {
        // Any state other than Loading and Ready leaves the view unchanged.
        when (state) {
            is LoadState.Loading -> {
                loadingSwitcher.showLoading()
            }

            is LoadState.Ready -> {
                showMapList(state.data)
            }

        }
    }

    private fun showMapList(paramList: List<SpinnerItem>) {
        // check attachment to activity
        if (!isAdded) {
            return
        }

        // add data to list
        MenuListBuilder(requireContext()).apply {
            this.setItems(paramList, showIcons = true)
            this.prepare()
            this.setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(
                    itemsAdapter: MenuAdapter,
                    itemSelected: SpinnerItem,
                    position: Int
                ) {
                    // Only the class of the value decides the action; a value of any other class
                    // does nothing and leaves the activity open.
                    if (itemSelected.value is OnlineMap) {
                        // download map
                        MapManager.download(
                            act = Instance.getCurrentActivity(),
                            mapId = (itemSelected.value as OnlineMap).id
                        ) { resultInfo, w ->
                            if (resultInfo.isSuccess) {
                                // Reached only after a successful download. w is asserted non-null
                                // here, and the activity closes only when the confirmation
                                // callback reports true.
                                MapManager.confirmDownload(
                                    Instance.getCurrentActivity(),
                                    w!!
                                ) {
                                    // check status
                                    if (it) {
                                        AppActions.onMapsChanged()
                                        closeAct()
                                    }
                                }
                            } else {
                                // show error
                                MapManager.showError(resultInfo, w)
                            }
                        }
                    } else if (itemSelected.value is MapSourceInfo) {
                        // open map in the app
                        val map = itemSelected.value as MapSourceInfo
                        // Opens the map from the path in its MapSourceInfo, then closes the
                        // activity.
                        MapManager.openMap(A.getMapContentBase(), map.path)
                        closeAct()
                    } else if (itemSelected.value is Runnable) {
                        // execute own runnable
                        (itemSelected.value as Runnable).run()
                        closeAct()
                    }
                }
            })
        }.also {
            // attach list to view
            it.attachTo(list)
            // Re-points the stored snackbar at the list after each rebuild; it does nothing when
            // no snackbar is stored.
            sSnackbar?.update(list)

            // hide loading
            loadingSwitcher.hideLoading()
        }
    }

    private fun closeAct() {
        // Closes the activity returned by Instance.getCurrentActivity() rather than
        // requireActivity().
        Instance.getCurrentActivity().closeActivity()
    }
}
