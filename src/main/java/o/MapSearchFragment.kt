/*
 * Shows a full-screen dialog that lists maps, map providers and web services as search
 * suggestions, and filters them as the user types. On attach it takes the hosting context as
 * MapSearchHost, which also supplies the ViewModel store for MapSearchSettings and the action
 * menus used by item callbacks. createSearchView builds the layout, wires the adapter to the
 * shared results list and runs a first search. Each text change or IME search action calls
 * runSearch again, which builds either the default items or the filtered matches and passes them
 * to showResults. showResults refills the list the adapter holds and switches between content and
 * empty state.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type

/**
 * Simple fragment that show list of all available maps as a search suggestions.
 */
class MapSearchFragment : BaseDialogFragment(), TextWatcher {

    /**
     * Passed to MapSearchAdapter as its backing list, so showResults refills this same instance in
     * place and then notifies the adapter.
     */
    private val results = ArrayList<MapListItem>()
    lateinit var settings: MapSearchSettings

    lateinit var searchHost: MapSearchHost
    private lateinit var searchField: EditText
    private lateinit var suggestionsHelper: ContentStateHelper
    private lateinit var suggestionsList: RecyclerView

    override fun getDialogMode(): BaseDialogFragment.DialogMode {
        return BaseDialogFragment.DialogMode.FULLSCREEN
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the attaching context does not implement
        // MapSearchHost.
        this.searchHost = context as MapSearchHost
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = CustomDialog.Builder(requireActivity(), true)
        // create base view
        val li = LayoutInflater.from(context)
        // The view is inflated with no parent container because the dialog takes it as its
        // content.
        dialog.setContent(createSearchView(li, null), true)
        return dialog.build(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createSearchView(inflater, container)
    }

    private fun createSearchView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Settings come from the host's ViewModelStore, so this fragment shares the
        // MapSearchSettings instance scoped to the host rather than owning one of its own; the
        // cast fails if the host is not a ViewModelStoreOwner.
        this.settings = ViewModelProvider(searchHost as ViewModelStoreOwner).get(MapSearchSettings::class.java)

        // create base view
        val v = inflater.inflate(
                R.layout.map_manager_search, container, false)
        this.suggestionsHelper = ContentStateHelper(v, R.id.recycler_view_suggestions)
        // Clears leftovers from an earlier view, so a rebuilt view starts from an empty list
        // before the first search fills it.
        this.results.clear()

        // setup recycle view
        val recyclerHelper = RecyclerViewHelper(requireActivity())
        recyclerHelper.setEnabled(true)
        this.suggestionsList = recyclerHelper.setupRecyclerView(v, R.id.recycler_view_suggestions)
        val adapter = MapSearchAdapter(
                searchHost as Context,
                object : MapSearchCallback {
                    override fun onItemClick(e: MapListItem) {
                        searchHost.openItem(e)
                    }

                    override fun onMapSourceMenu(view: View, mapSource: MapSourceInfo,
                            list: ItemActionsMenu.Options) {
                        searchHost.mapSourceActions().showMapSourceActions(view, mapSource, list)
                    }

                    override fun onProviderMenu(view: View, pr: ProviderSimple,
                            list: ItemActionsMenu.Options) {
                        searchHost.providerActions().showProviderActions(view, pr, list)
                    }

                    override fun onMapCreatorMenu(view: View, mc: MapCreator,
                            list: ItemActionsMenu.Options) {
                        searchHost.mapCreatorActions().showMapCreatorActions(view, mc, list)
                    }
                }, this.results)
        adapter.itemStyle = AdapterStyles.adjust(adapter.itemStyle)
        this.suggestionsList.setAdapter(adapter)

        // set back button
        v.findViewById<ImageButton>(R.id.image_button_back).apply {
            val icon = IconSource.fromResource(R.drawable.ic_arrow_complex_left)
            icon.applyTo(this)
            setOnClickListener { dismiss() }
        }

        // set text field
        v.findViewById<EditText>(R.id.edit_text_search).apply {
            addTextChangedListener(this@MapSearchFragment)
            // Returning true consumes the search action, while any other action returns false and
            // keeps its default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch()
                    true
                } else false
            }
            EditTextHelper.moveCursor(this, EditTextHelper.CursorPosition.END_OF_TEXT)
            // This must be set before the runSearch call below, which reads searchField.
            searchField = this
        }

        // run search
        runSearch()
        return v
    }

    private fun runSearch() {
        val searchText = searchField.text.toString()
        // Queries shorter than three characters fall back to the unfiltered list: "ab" shows every
        // enabled source, while "abc" filters. An empty field also shows the defaults.
        if (searchText.length < 3) {
            showDefaultItems()
        } else {
            showSearchResults(searchText)
        }
    }

    private fun showDefaultItems() {
        val result = ArrayList<MapListItem>()

        // add local maps
        if (settings.localMaps().value == true) {
            val maps = MapManager.getMapInfos()
            for (m in maps) {
                result.add(sourceDescription(m))
            }
        }

        // add online maps
        if (settings.onlineMaps().value == true) {
            ItemBinder.forEachItem(true) { m ->
                result.add(providerDescription(m))
            }
        }

        // add online services
        if (settings.webServices().value == true) {
            for (pr in MapProviderManager.manager(Type.WMS).providerList()) {
                result.add(simpleDescription(pr))
            }
            for (pr in MapProviderManager.manager(Type.WMTS).providerList()) {
                result.add(simpleDescription(pr))
            }
            for (pr in MapProviderManager.manager(Type.WFS).providerList()) {
                result.add(simpleDescription(pr))
            }
        }

        // add header
        if (!result.isEmpty()) {
            // The header goes in at index 0 only when something was added, so an empty list still
            // reaches showEmpty.
            result.add(0, MapListItem.title(R.string.nearest_maps))
        }

        // show items
        showResults(result)
    }

    private fun showSearchResults(searchText: String) {
        val result = ArrayList<MapListItem>()

        // search local maps
        if (settings.localMaps().value == true) {
            val maps = MapManager.getMapInfos()
            // Matching ignores case, so "ALP" matches a map named "Alps". Local maps and services
            // match on name only.
            for (m in maps.filter { it.name.contains(searchText, true) }) {
                result.add(sourceDescription(m))
            }
        }

        // search online maps
        if (settings.onlineMaps().value == true) {
            // Online maps match on either title or description.
            ItemBinder.forEachItem(true) { m ->
                if (m.title.contains(searchText, true)
                        || m.description.contains(searchText, true)) {
                    result.add(providerDescription(m))
                }
            }
        }

        // search services
        if (settings.webServices().value == true) {
            for (pr in MapProviderManager.manager(Type.WMS).providerList()
                    .filter { it.name.contains(searchText, true) }) {
                result.add(simpleDescription(pr))
            }
            for (pr in MapProviderManager.manager(Type.WMTS).providerList()
                    .filter { it.name.contains(searchText, true) }) {
                result.add(simpleDescription(pr))
            }
            for (pr in MapProviderManager.manager(Type.WFS).providerList()
                    .filter { it.name.contains(searchText, true) }) {
                result.add(simpleDescription(pr))
            }
        }

        // update items in adapter
        showResults(result)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Runs after every edit, so each keystroke rebuilds the whole list from the managers.
        runSearch()
    }

    private fun showResults(items: List<MapListItem>) {
        // fill items
        this.results.clear()
        this.results.addAll(items)
        // The whole data set is reported as changed because the list is replaced wholesale. The
        // safe call skips the update when no adapter is set.
        suggestionsList.adapter?.notifyDataSetChanged()

        // check empty situation
        if (items.isNotEmpty()) {
            // The empty-state view is shown only when there are no items, and this happens for
            // both default and filtered lists.
            suggestionsHelper.showContent()
        } else {
            suggestionsHelper.showEmpty()
        }
    }
}
