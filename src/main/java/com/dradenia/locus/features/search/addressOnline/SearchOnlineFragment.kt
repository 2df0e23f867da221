/*
 * Runs the online address search screen. It reads the typed text, asks SearchOnlineViewModel to
 * search with or without the current location, and renders the view model's load state as a reset,
 * a progress display, an error, a single waypoint or a clickable result list. The engine spinner
 * and the use-location checkbox write straight to app settings. onSearch and updateAttribution
 * read those settings back, so the stored engine decides the attribution shown. initContent builds
 * the controls, and onCreateView2 obtains the view model scoped to the activity and starts
 * observing it.
 */
package com.dradenia.locus.features.search.addressOnline

import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.base.SearchItemFragment
import o.AddressConverter
import o.AppSettings
import o.KeyboardHelper
import o.SpinnerItem as ListItemParams
import o.ListSpinnerAdapter
import o.LoadState
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SearchOnlineViewModel
import o.StringUtils
import o.HtmlFormatter as DateFormatter
import java.util.ArrayList

class SearchOnlineFragment : SearchItemFragment() {

    private lateinit var viewModel : SearchOnlineViewModel

    override fun getContentLayout(): Int {
        return R.layout.search_online_fragment
    }

    override fun initContent(view: View, savedInstanceState: Bundle?) {
        // initialize search pattern
        initSearch(savedInstanceState, "KEY_S_SEARCH_ONLINE_ATV",
                ResourceUtils.getS(R.string.search_text))

        updateAttribution()

        // initialize use location
        val cbUseLocation: CheckBox = view.findViewById(R.id.checkbox_use_location)
        // Defaults to true when nothing was stored; onSearch reads the same key with the same
        // default, so an untouched checkbox and the search agree.
        cbUseLocation.isChecked = AppSettings.settings.getBoolean("KEY_B_ADDRESS_ONLINE_USE_LOCATION",
                true)
        cbUseLocation.setOnCheckedChangeListener(UseLocationListener)

        // initialize list of available engines
        val spSearchEngine: Spinner = view.findViewById(R.id.spinner_choose_search_engine)
        val engines = ArrayList<ListItemParams>()
        // Each spinner item carries the engine id that is saved to and read from addressSettings:
        // 0 for Google, 3 for GraphHopper and 2 for Bing, the same values matched in
        // updateAttribution.
        ListItemParams(0L).also {
            it.title = "Google"
            it.iconRes = R.drawable.ic_logo_google
            engines.add(it)
        }
        ListItemParams(3).also {
            it.setTitle(R.string.graphhopper)
            it.iconRes = R.drawable.var_logo_graphhopper
            engines.add(it)
        }
        ListItemParams(2).also {
            it.title = "Bing"
            it.iconRes = R.drawable.var_logo_bing
            engines.add(it)
        }
        spSearchEngine.adapter = ListSpinnerAdapter(act, engines)

        // store engine on change
        spSearchEngine.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent : AdapterView<*>, view : View?, position: Int, id: Long) {
                // get currently selected item
                val si = parent.selectedItem as ListItemParams
                // save engine to settings
                AppSettings.addressSettings.setEngine(si.id.toString())

                // refresh view
                updateAttribution()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // set selected engine
        val engine = AppSettings.addressSettings.engine
        // Selects the row whose id equals the stored engine, e.g. stored engine 2 selects position
        // 2, Bing; if no id matches, the spinner keeps its first row.
        for (i in engines.indices) {
            if (engines[i].id == engine.toLong()) {
                spSearchEngine.setSelection(i)
                break
            }
        }

        // check if start built demands auto-start
        if (savedInstanceState == null && act.startBuilder.startImmediately) {
            act.rootView.postDelayed({
                onSearch()
            }, 500)
        }
    }

    override fun onCreateView2(view: View, savedInstanceState: Bundle?) {
        super.onCreateView2(view, savedInstanceState)

        // initialize view model
        viewModel = ViewModelProvider(act)[SearchOnlineViewModel::class.java]
        // Observation follows this fragment's lifecycle, and the direct call below draws the
        // current state at once.
        viewModel.state.observe(this) { handleState(it) }

        // render state
        handleState(viewModel.state.value)
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed when the base class handles it or the view model still has a pending
        // search.
        return super.onBackPressed() || viewModel.hasPendingSearch()
    }

    override fun onSearch() {
        // Assumes initSearch in initContent created the search helper; if getText returns null,
        // the search is skipped and the keyboard stays open.
        var en = StringUtils.getText(getSearchHelper()!!.editText)
        if (en != null) {
            val useLoc = AppSettings.settings.getBoolean("KEY_B_ADDRESS_ONLINE_USE_LOCATION",
                    true)

            viewModel.search(en, useLoc)
            KeyboardHelper.hide(getSearchHelper()!!.editText)
        }
    }

    /**
     * Show adequate attribution for currently selected search engine.
     */
    private fun updateAttribution() {
        // get attribution
        val sc = when (AppSettings.addressSettings.engine) {
            2 -> "\u00a92021 Microsoft"
            3 -> "Powered by <a href=\"https://www.graphhopper.com/\">GraphHopper API</a>"
            0 -> "\u00a92021 Google"
            else -> ""
        }
        // An engine id outside 0, 2 and 3 yields an empty string, so the attribution is cleared.
        setAttribution(DateFormatter.formatHtml(sc))
    }

    /**
     * Display current loading state.
     */
    private fun handleState(state: LoadState<List<ListItemParams>>) {
        // Success returns the screen to its start state, while Ready carries the result list,
        // which is copied into a mutable list for showAddresses.
        if (state is LoadState.Success<*>) {
            resetToStart()
        } else if (state is LoadState.Loading) {
            showSearching()
        } else if (state is LoadState.Ready) {
            showAddresses(state.value.toMutableList())
        } else if (state is LoadState.Error) {
            showResult(state.error)
        }
    }

    /**
     * Show list of results to the user.
     *
     * @param addresses list of addresses to be displayed
     */
    private fun showAddresses(addresses: List<ListItemParams>) {
        // check emptiness
        if (addresses.isEmpty()) {
            // With no results, only an info message is shown and the result list is not rebuilt.
            showInfo(ResourceUtils.getS(R.string.search_address_offline_no_results))
            return
        }

        // check count of results
        if (addresses.size == 1) {
            // show single result directly
            val address = AddressConverter.convert(addresses[0].data as Address)
            act.showWaypoint(address)
            return
        }

        // load recycler view
        MenuListBuilder(requireContext()) {
            setItems(addresses)
            showDividers()
            // Rows are not selectable, and a click takes the same path as the single-result case:
            // convert the row's Address and show it as a waypoint.
            setSelectable(false)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: ListItemParams, position: Int) {
                    val address = AddressConverter.convert(item.data as Address)
                    act.showWaypoint(address)
                }
            })
        }.also {
            it.setRecyclerView(this.rvResults)
        }

        // show results to user
        showResults()
    }

    /**
     * Store whether current location should be used for search.
     */
    private object UseLocationListener : CompoundButton.OnCheckedChangeListener {
        /**
         * Saving on every toggle lets onSearch read the setting instead of the checkbox.
         */
        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            AppSettings.settings.putBoolean("KEY_B_ADDRESS_ONLINE_USE_LOCATION", checked)
        }
    }

    companion object
}
