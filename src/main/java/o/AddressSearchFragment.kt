/*
 * Runs an online address search screen where the user picks a search engine in a spinner, stores
 * that choice in SearchPrefs and shows a matching attribution line. The use-location checkbox
 * writes a preference that onSearchClicked reads again at each search. onSearchResult creates the
 * Presenter and routes its live data into handleResults, which maps each SearchState to an idle,
 * loading, result or error view. onSearchClicked and onCreateOptionsMenu need that presenter, so
 * onSearchResult must run first. One result opens its track directly, while several open a chooser
 * dialog whose item clicks open the chosen track.
 */
package o

import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import com.dradenia.locus.core.R

class AddressSearchFragment : BaseFragment() {

    companion object {
        const val SEARCH_FLAGS = 8
    }

    /**
     * Assigned only in onSearchResult; as a lateinit field it must be set before onSearchClicked
     * or onCreateOptionsMenu use it.
     */
    private lateinit var presenter: Presenter

    override fun getLayoutResId(): Int {
        return R.layout.search_online_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setSearchHint(savedInstanceState, "KEY_S_SEARCH_ONLINE_ATV", AppContext.getString(R.string.search_text))
        updateAttribution()

        val useLocationBox = view.findViewById<CheckBox>(R.id.checkbox_use_location)
        // Defaults to true while the preference has never been written.
        useLocationBox.isChecked = AppHolder.prefs.getBoolean("KEY_B_ADDRESS_ONLINE_USE_LOCATION", true)
        useLocationBox.setOnCheckedChangeListener { compoundButton, isChecked ->
            AppHolder.prefs.set("KEY_B_ADDRESS_ONLINE_USE_LOCATION", isChecked)
        }

        val spinner = view.findViewById<Spinner>(R.id.spinner_choose_search_engine)
        // Spinner order is Google, GraphHopper, Bing with ids 0, 3, 2, so a row's position differs
        // from its engine id.
        val dataSource = mutableListOf<EngineItem>()
        EngineItem(0L).apply {
            name = "Google"
            iconRes = R.drawable.ic_logo_google
            dataSource.add(this)
        }
        EngineItem(3L).apply {
            name = AppContext.getString(R.string.graphhopper)
            iconRes = R.drawable.var_logo_graphhopper
            dataSource.add(this)
        }
        EngineItem(2L).apply {
            name = "Bing"
            iconRes = R.drawable.var_logo_bing
            dataSource.add(this)
        }
        spinner.adapter = EngineAdapter(requireMainActivity(), dataSource)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
                val item = parent?.selectedItem!! as EngineItem
                // Stored as a string id, which updateAttribution and the restore step below read
                // back through getSearchEngineId.
                SearchPrefs.engine.setValue(item.id.toString())
                updateAttribution()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val id = SearchPrefs.engine.getSearchEngineId()
        // Restores the selection by matching ids rather than positions: a stored id 3 selects
        // index 1 and id 2 selects index 2; an unknown id leaves the spinner's default row.
        dataSource.indices.firstOrNull { i -> dataSource[i].id == id.toLong() }?.let { i ->
            spinner.setSelection(i)
        }

        // start online search automatically
        if (savedInstanceState == null && requireMainActivity().networkInfo.isOnline) {
            // Runs only on a fresh creation with a network connection, half a second later on the
            // activity handler.
            requireMainActivity().handler.postDelayed(Runnable {
                onSearchClicked()
            }, 500)
        }
    }

    override fun onSearchResult(view: View, bundle: Bundle?) {
        super.onSearchResult(view, bundle)

        // prepare view model
        presenter = ProviderFactory(requireMainActivity()).create(Presenter::class.java)
        presenter.liveData().observe(this) { state ->
            handleResults(state)
        }
        // Renders the state the presenter holds at this moment as well.
        handleResults(presenter.liveData().value)
    }

    override fun onCreateOptionsMenu(): Boolean {
        // The menu is offered when the parent asks for it or the presenter reports ready.
        return super.onCreateOptionsMenu() || presenter.isReady()
    }

    override fun onSearchClicked() {
        // A null text from the search field skips both the search and hiding the keyboard.
        TextHelper.getText(requireSearchField()!!.view)?.let { query ->

            // start search
            val useLocation = AppHolder.prefs.getBoolean("KEY_B_ADDRESS_ONLINE_USE_LOCATION", true)
            presenter.search(query, useLocation)
            KeyboardUtils.hide(requireSearchField()!!.view)
        }
    }

    private fun updateAttribution() {
        var contentStr = ""
        // Any id other than 0, 2 or 3 leaves the attribution empty.
        when (SearchPrefs.engine.getSearchEngineId()) {
            0 -> {
                contentStr = "\u00A92021 Google"
            }
            2 -> {
                contentStr = "\u00A92021 Microsoft"
            }
            3 -> {
                contentStr = "Powered by <a href=\"https://www.graphhopper.com/\">GraphHopper API</a>"
            }
        }
        setAttribution(HtmlUtils.fromHtml(contentStr))
    }

    private fun handleResults(list: SearchState<List<EngineItem>>) {
        when (list) {
            is SearchState.Idle -> showIdle()
            is SearchState.Loading -> showLoading()
            is SearchState.Success -> {
                showAddresses(list.value.toMutableList())
            }
            is SearchState.Error -> showError(list.error)
        }
    }

    private fun showAddresses(list: List<EngineItem>) {
        // An empty result shows a toast and opens no dialog.
        if (list.isEmpty()) {
            showToast(AppContext.getString(R.string.search_address_offline_no_results))
            return
        }
        if (list.size == 1) {
            // A single result skips the chooser; its address is cast to android Address to build
            // the track.
            val track = Tracker.createTrack(list[0].address!! as Address)
            requireMainActivity().showTrack(track)
            return
        }
        ItemChooserDialog(requireDialogContext(), AddressListHandler(list, this)).show(requireDialogSize())
        // The chooser is shown first, then the current dialog is dismissed.
        dismissDialog()
    }

    private inner class AddressItemClickListener(private val fragment: AddressSearchFragment) : ChooserAdapter.OnItemClickListener {

        override fun onItemClick(adapter: ChooserAdapter, e: EngineItem, position: Int) {
            val track = Tracker.createTrack(e.address!! as Address)
            fragment.requireMainActivity().showTrack(track)
        }
    }

    /**
     * Function object the chooser calls to fill itself with the results and attach the click
     * listener.
     */
    private inner class AddressListHandler(private val list: List<EngineItem>, private val fragment: AddressSearchFragment) : (ItemChooserDialog) -> Unit {

        override fun invoke(dialog: ItemChooserDialog) {
            dialog.configure(list, applyActions = true)
            dialog.showMessage()

            // set result handler
            dialog.setOnItemClick(AddressItemClickListener(fragment))
        }
    }
}
